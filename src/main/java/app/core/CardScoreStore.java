/*
 * Keeps a score for each card id and saves the map with Java serialization to a file named "map"
 * in the app's private "data" directory. The constructor is private, so callers get the one shared
 * instance from getInstance. That constructor loads the saved map and then divides every score by
 * 1.3, so old scores fade each time the process first creates the store. During a session,
 * recordInteraction and recordTimeOnScreen add to the scores, and resetSession clears the
 * session's interaction list and writes the map back to disk.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class CardScoreStore {

    private static CardScoreStore instance;

    private static ReentrantLock lock = new ReentrantLock();

    private Context context;

    private Map<Integer, Double> scores = new HashMap<>();

    public static CardScoreStore getInstance(Context context){

        // The lock makes the null check and the creation one step, so callers arriving together on
        // first use get a single instance; the context from the first call is the one kept.
        lock.lock();
        if(instance == null) {
            instance = new CardScoreStore(context);
        }
        lock.unlock();

        return instance;
    }

    private ArrayList<Integer> interactedIds = new ArrayList<>();

    private CardScoreStore (Context context){
        this.context = context;

        loadScores();
        decayScores();
    }

    private void loadScores(){

        File file = new File(context.getDir("data", Context.MODE_PRIVATE), "map");
        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream is = new ObjectInputStream(fis);
            // If the file is missing or unreadable, the exception is only printed and scores stays
            // the empty map, so a first run starts with no scores.
            scores = (Map) is.readObject();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void recordInteraction(int id){

        if(interactedIds.contains(id)) {
            AppLog.logDebug("CardsAI", "reportInteraction: Already intercated in current session.");
            return;
        }
        // An id earns its bonus at most once per session; the list is cleared only by
        // resetSession.
        interactedIds.add(id);

        AppLog.logDebug("CardsAI", "reportInteraction: Interaction recorded " + id);

        if(!scores.containsKey(id)){
            // A first interaction creates the entry at 2; an interaction in a later session adds 2
            // to the existing score.
            scores.put(id, 2d);
            return;
        }

        double value = scores.get(id) + 2;
        scores.put(id, value);
    }

    public void recordTimeOnScreen (int id, long time) {

        // Reward scales linearly from -0.2 (no time) to 0.8 (5 seconds or more)
        double val = (Math.min(5000, time))/5000d * (.8d + Math.abs(-.2)) - .2d ;

        AppLog.logDebug("CardsAI", "reportTimeOnScreen: " + id + " get a reward of " + val);

        // Example: 2500 ms gives 2500/5000 × 1.0 − 0.2 = 0.3, which is added to the stored score,
        // or to 0 for a new id.
        double value = scores.containsKey(id)?scores.get(id):0;

        if(!scores.containsKey(id)) {
            AppLog.logDebug("CardsAI", "report card shown " + id);
        }

        scores.put(id, value + val);

    }

    public void decayScores(){


        for (Map.Entry<Integer, Double> entry : scores.entrySet()) {
            // Example: a score of 2.6 becomes 2.0.
            entry.setValue(entry.getValue()/1.3d);
        }

    }


    public void resetSession(){

        interactedIds.clear();
        saveScores();
    }

    public void saveScores(){

        File file = new File(context.getDir("data", Context.MODE_PRIVATE), "map");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(scores);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
