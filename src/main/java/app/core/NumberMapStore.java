/*
 * Keeps a string-to-string map in memory and persists it through Java serialization to a file
 * named "numberMap" in the app's private files directory. The first getNumberMap loads the file,
 * and later calls return the same cached map without reading it again. setNumberMap replaces the
 * cache and rewrites the whole file. Changes made directly to the returned map live only in memory
 * until setNumberMap is called with it.
 */
package app.core;

import android.content.Context;

import com.calldorado.configs.Configs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

public class NumberMapStore {
	

    private Context context;
	private HashMap<String, String> numberMap;
	private static final String TAG = "SFh";

	
	public NumberMapStore(Context context, Configs config) {
		this.context = context;
	}

	/**
	 * A null map is not written, so the file keeps its previous contents.
	 */
	private void writeMap(HashMap<String, String> map, String filename) {
		if(map == null) {
			return;
		}
		AppLog.logDebug(TAG, "writeObject Size " + map.size());
        try {
            // FileOutputStream truncates any existing file, so each write replaces the stored map
            // entirely.
            FileOutputStream fileOut = new FileOutputStream(new File(context.getFilesDir(), filename));
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(map);
            objectOut.close();
        }
        catch (FileNotFoundException e) {
           e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	
	/**
	 * Returns an empty map, never null, when the file is absent, unreadable or holds something
	 * that cannot be deserialized. A failed read therefore looks the same as an empty store.
	 */
	private HashMap<String, String> readMap(String filename) {
		HashMap<String, String> result = null;
		 try {
	            FileInputStream fileIn = new FileInputStream(new File(context.getFilesDir(), filename));
	            ObjectInputStream objectIn = new ObjectInputStream(fileIn);
	            result = (HashMap<String,String>)objectIn.readObject();
	            objectIn.close();
	        }
	        catch (FileNotFoundException e) {
	           e.printStackTrace();
	        }
	        catch (OptionalDataException e) {
		           e.printStackTrace();
		 }
	        catch (StreamCorruptedException e) {
		           e.printStackTrace();
		 }
	        catch (IOException e) {
	            e.printStackTrace();
	        }
	        catch (ClassNotFoundException e) {
			    e.printStackTrace();
			 }
		
		
		if(result == null) {
			result = new HashMap<String, String>();
		}
		return result;
	}
	
	
	public HashMap<String, String> getNumberMap() {
		AppLog.logDebug(TAG, "getCallLogAndContactNumberMap()");

		// Copying the loaded map into a new HashMap gives the cache its own instance. A later
		// setNumberMap(null) clears the cache, so the next call reloads from the file.
		if(this.numberMap == null) {
	        numberMap = new HashMap<String, String>();
			numberMap.putAll(readMap("numberMap"));
			for (Map.Entry<String, String> entry : this.numberMap.entrySet()) {
				AppLog.logInfo(TAG, "getCallLogAndContactNumberMap()   key = " + entry.getKey() + ",        value = " + entry.getValue());
			}
		}
		
		
		return this.numberMap;
	}

	public void setNumberMap(HashMap<String, String> numberMap) {
		this.numberMap = numberMap;
		writeMap(this.numberMap, "numberMap");
	}
	

	
}
