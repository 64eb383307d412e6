package com.jalralin.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The ObjectSerializer class contains static methods for serializing and deserializing objects.
 */
public class ObjectSerializer
{   
    /**
     * Serializes an object.
     * @param object The object to serialize.
     * @return Returns the serialized object, or an empty string if serialization failed.
     */
    public static String serialize(Object object)
    {
        // The object must not be null: its runtime class is read here, so null throws
        // NullPointerException instead of yielding an empty string.
        return serialize(object, object.getClass());
    }
    
    /**
     * Serializes an object.
     * @param object The object to serialize.
     * @param objectClass The class of the object to serialize.
     * @return Returns the serialized object, or an empty string if serialization failed.
     */
    public static String serialize(Object object, Class<?> objectClass)
    {
        String res = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        ObjectWriter writer = null;
        try
        {
            writer = new ObjectWriter(bos);
            writer.write(object, objectClass);
        }
        catch (SerializationException e)
        {
            // Failures are printed and an empty string is returned.
            e.printStackTrace();
            return "";
        }
        finally
        {
            try
            {
                if (writer != null)
                    writer.close();
            }
            catch (IOException e) {
            	e.printStackTrace();
            }
        }
        
        try
        {
            // Decoding runs after the writer has been closed in the finally block; deserialize
            // encodes with the same UTF-8 charset.
            res = bos.toString("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        return res;
    }
    
    /**
     * Serializes a SerializableValue object with different serialization modes.
     * @param mode The serialization mode.
     * @param value The object to serialize.
     * @return Returns the serialized value, or an empty string if serialization failed.
     */
    public static String serializeWithMode(SerializeMode mode, SerializableValue value)
    {
    	String res = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        ObjectWriter writer = null;
        try
        {
            writer = new ObjectWriter(bos);
            
            // NF and NFST pass a strategy class where the object class normally goes; any other
            // mode, including null, uses the writer's default.
            if (mode == SerializeMode.NF)
            	writer.write(value, NoFieldsStrategy.class);
            else if (mode == SerializeMode.NFST)
            	writer.write(value, NoFieldsStaticStrategy.class);
            else
            	writer.write(value);
        }
        catch (SerializationException e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            try
            {
                if (writer != null)
                    writer.close();
            }
            catch (IOException e) {
            	e.printStackTrace();
            }
        }
        
        try
        {
            res = bos.toString("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        return res;
    }

    
    /**
     * Deserialize an object
     * @param serializedObject The serialized object as a string.
     * @param objectClass The runtime class of the object.
     * @return Returns the deserialized object. If deserialization fails returns null.
     */
    public static<T> T deserialize(String serializedObject, Class<T> objectClass)
    {
        return deserialize(serializedObject, objectClass, false);
    }
    
    /**
     * Deserialize an object.
     * @param serializedObject The serialized object as a string.
     * @param objectClass The runtime class of the object.
     * @param isStatic Flag passed on to the reader.
     * @return Returns the deserialized object. If deserialization fails returns null.
     */
    public static<T> T deserialize(String serializedObject, Class<T> objectClass, boolean isStatic)
    {
        // Null or empty input yields null without creating a reader.
        if (serializedObject == null || serializedObject.length() == 0)
            return null;
        
        Object res = null;
        try
        {
            // Encoded with UTF-8 to match how serialize decoded its output.
            ByteArrayInputStream bis = new ByteArrayInputStream(serializedObject.getBytes("UTF-8"));
            ObjectReader reader = new ObjectReader(bis);
            res = reader.read(objectClass, isStatic);
            reader.close();
            
            if (res == null)
               return null;
            
            // Only an exact class match is accepted; an instance of a subclass of objectClass also
            // yields null.
            if (!objectClass.equals(res.getClass()))
               return null;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (SerializationException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        
        // The unchecked cast cannot fail because the class was compared exactly above.
        return (T) res;
    }
}
