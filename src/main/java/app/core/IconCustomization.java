/*
 * Holds a pair of drawable ids for each aftercall card and action icon: a built-in default and an
 * override that starts at 0. The constructor fills the overrides from a JSON string in the host
 * app config, and the setters can change them later. toJson writes the overrides back out under
 * the same keys that loadFromJson reads, so its output can be fed back in. Every getter passes its
 * pair through resolveIcon, which returns the default, the override or -1, depending on a server
 * flag and the override value. Only slot 1 of each array is ever written; slot 0 keeps the default
 * given here.
 */
package app.core;

import android.text.TextUtils;

import com.calldorado.android.R;
import com.calldorado.configs.Configs;

import org.json.JSONException;
import org.json.JSONObject;

public class IconCustomization {
    /**
     * Supplies the server flag that resolveIcon checks on each getter call, so every getter needs
     * it to be non-null.
     */
    private Configs configs;
    /**
     * Each pair is {default drawable, override}. An override of 0 means the getter falls back to
     * the default at index 0.
     */
    private int[] greetingsCard = {R.drawable.cdo_ic_greetings, 0};
    private int[] summaryCard = {R.drawable.cdo_ic_calll_summary, 0};
    private int[] addressCard = {R.drawable.cdo_ic_map, 0};
    private int[] alternativeBusinessCard = {R.drawable.cdo_ic_business, 0};
    private int[] missedCallCard = {R.drawable.cdo_ic_missed_call_card, 0};
    private int[] emailCard = {R.drawable.cdo_ic_email, 0};
    private int[] historyCard = {R.drawable.cdo_ic_historical_facts, 0};
    private int[] rateBusinessCard = {R.drawable.cdo_ic_rate, 0};
    private int[] helpUsIdentifyCard = {R.drawable.cdo_ic_help, 0};
    private int[] searchOnGoogleCard = {R.drawable.cdo_ic_search, 0};
    private int[] warnYourFriendsCard = {R.drawable.cdo_ic_warn, 0};
    private int[] favouriteCard = {R.drawable.cdo_ic_favourite, 0};
    private int[] quotesCard = {R.drawable.cdo_ic_quotes, 0};
    /**
     * Action pairs with a default of 0 resolve to 0 unless an override is set. For example,
     * callAction {0, 0} gives 0 from getCallAction, and after setCallAction(r) it gives r while
     * the server does not force the default UI.
     */
    private int[] callAction = {0, 0};
    private int[] saveContactAction = {0, 0};
    private int[] editContactAction = {0, 0};
    private int[] messageAction = {0, 0};
    private int[] quickMessageAction = {0, 0};
    private int[] settingsAction = {0, 0};
    private int[] backToAftercallAction = {R.drawable.cdo_ic_badge, 0};

    public IconCustomization(Configs configs){
        String json = configs.getHostAppConfig().getCustomIconJson();
        AppLog.logInfo(IconCustomization.class.getSimpleName(), json);
        // A null or empty string leaves every override at 0, so each getter returns its default.
        if(!TextUtils.isEmpty(json)){
            try {
                // Malformed JSON is caught and printed here, so the overrides stay 0 and no
                // exception reaches the caller.
                loadFromJson(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Parsing does not need configs, but every getter does through resolveIcon.
        this.configs = configs;
    }

    /**
     * Each key is read in its own try block, so a value that cannot be read as an int skips only
     * that key and the rest are still applied. An absent key leaves its override unchanged, and
     * keys not listed here are ignored. A -1 read here later makes the matching getter return -1.
     */
    private void loadFromJson(JSONObject jsonObject){
        try{
            if(jsonObject.has("GreetingsCard")) {
                // The int is stored as it is; nothing checks that it names an existing drawable.
                greetingsCard[1] = jsonObject.getInt("GreetingsCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("SummaryCard")) {
                summaryCard[1] = jsonObject.getInt("SummaryCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("AddressCard")) {
                addressCard[1] = jsonObject.getInt("AddressCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("AlternativeBusinessCard")) {
                alternativeBusinessCard[1] = jsonObject.getInt("AlternativeBusinessCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("MissedCallCard")) {
                missedCallCard[1] = jsonObject.getInt("MissedCallCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("EmailCard")) {
                emailCard[1] = jsonObject.getInt("EmailCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("HistoryCard")) {
                historyCard[1] = jsonObject.getInt("HistoryCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("RateBusinessCard")) {
                rateBusinessCard[1] = jsonObject.getInt("RateBusinessCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("HelpUsIdentifyCard")) {
                helpUsIdentifyCard[1] = jsonObject.getInt("HelpUsIdentifyCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("SearchOnGoogleCard")) {
                searchOnGoogleCard[1] = jsonObject.getInt("SearchOnGoogleCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("WarnYourFriendsCard")) {
                warnYourFriendsCard[1] = jsonObject.getInt("WarnYourFriendsCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("FavouriteCard")) {
                favouriteCard[1] = jsonObject.getInt("FavouriteCard");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("CallAction")) {
                callAction[1] = jsonObject.getInt("CallAction");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("SaveContactAction")) {
                saveContactAction[1] = jsonObject.getInt("SaveContactAction");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("EditContactAction")) {
                editContactAction[1] = jsonObject.getInt("EditContactAction");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("MessageAction")) {
                messageAction[1] = jsonObject.getInt("MessageAction");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("QuickMessageAction")) {
                quickMessageAction[1] = jsonObject.getInt("QuickMessageAction");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("SettingsAction")) {
                settingsAction[1] = jsonObject.getInt("SettingsAction");
            }
        }catch(JSONException ex){ex.printStackTrace();}

        try{
            if(jsonObject.has("BackToAftercallAction")) {
                backToAftercallAction[1] = jsonObject.getInt("BackToAftercallAction");
            }
        }catch(JSONException ex){ex.printStackTrace();}

    }

    /**
     * Writes the override slot of each pair, not the resolved icon. Unset entries therefore appear
     * as 0, and the forced-default flag has no effect on the output. The keys match those in
     * loadFromJson, so parsing this object restores the same overrides. Each put has its own try
     * block, as in loadFromJson.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("GreetingsCard", greetingsCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("SummaryCard", summaryCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("AddressCard", addressCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("AlternativeBusinessCard", alternativeBusinessCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("MissedCallCard", missedCallCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("EmailCard", emailCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("HistoryCard", historyCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("RateBusinessCard", rateBusinessCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("HelpUsIdentifyCard", helpUsIdentifyCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("SearchOnGoogleCard", searchOnGoogleCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("WarnYourFriendsCard", warnYourFriendsCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("FavouriteCard", favouriteCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("CallAction", callAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("SaveContactAction", saveContactAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("EditContactAction", editContactAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("MessageAction", messageAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("QuickMessageAction", quickMessageAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("SettingsAction", settingsAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("BackToAftercallAction", backToAftercallAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // icon[0] is the default drawable, icon[1] a custom override (0 = none, -1 = hidden)
    public int resolveIcon(int[] icon){
        // The server flag wins over everything, including a -1 override: with the flag set, {d,
        // -1} resolves to d. Without it, {d, 0} resolves to d, {d, r} to r and {d, -1} to -1. The
        // array must have at least two slots.
        if(configs.getCommunicationConfig().isServerForceDefaultUI()){
            return icon[0];
        }else if(icon[1] != 0){
            if(icon[1] == -1){
                return -1;
            }else{
                return icon[1];
            }

        }else{
            return icon[0];
        }
    }

    /**
     * Setters write only the override slot. Passing 0 clears it so the getter returns the default
     * again, and -1 makes the getter return -1 unless the default UI is forced.
     */
    public void setGreetingsCard(int icon){
        greetingsCard[1] = icon;
    }
    /**
     * Each getter resolves on every call instead of caching, so a setter or a change to the server
     * flag takes effect on the next call.
     */
    public int getFavouriteCard(){
        return resolveIcon(favouriteCard);
    }
    public int getGreetingsCard(){
        return resolveIcon(greetingsCard);
    }
    public int getQuotesCard(){
        return resolveIcon(quotesCard);
    }
    public void setSummaryCard(int icon){summaryCard[1] = icon;}
    public int getSummaryCard(){
        return resolveIcon(summaryCard);
    }
    public void setAddressCard(int icon){addressCard[1] = icon;}
    public int getAddressCard(){
        return resolveIcon(addressCard);
    }
    public void setAlternativeBusinessCard(int icon){alternativeBusinessCard[1] = icon;}
    public int getAlternativeBusinessCard(){
        return resolveIcon(alternativeBusinessCard);
    }
    public void setMissedCallCard(int icon){missedCallCard[1] = icon;}
    public int getMissedCallCard(){
        return resolveIcon(missedCallCard);
    }
    public void setEmailCard(int icon){emailCard[1] = icon;}
    public int getEmailCard(){
        return resolveIcon(emailCard);
    }
    public void setHistoryCard(int icon){historyCard[1] = icon;}
    public int getHistoryCard(){
        return resolveIcon(historyCard);
    }
    public void setRateBusinessCard(int icon){rateBusinessCard[1] = icon;}
    public int getRateBusinessCard(){
        return resolveIcon(rateBusinessCard);
    }
    public void setHelpUsIdentifyCard(int icon){helpUsIdentifyCard[1] = icon;}
    public int getHelpUsIdentifyCard(){
        return resolveIcon(helpUsIdentifyCard);
    }
    public void setSearchOnGoogleCard(int icon){searchOnGoogleCard[1] = icon;}
    public int getSearchOnGoogleCard(){
        return resolveIcon(searchOnGoogleCard);
    }
    public void setWarnYourFriendsCard(int icon){warnYourFriendsCard[1] = icon;}
    public int getWarnYourFriendsCard(){
        return resolveIcon(warnYourFriendsCard);
    }
    public void setCallAction(int icon){callAction[1] = icon;}
    public int getCallAction(){
        return resolveIcon(callAction);
    }
    /**
     * This writes the pair that getSettingsAction, further down, resolves.
     */
    public void setSettingsAction(int icon){settingsAction[1] = icon;}
    public int getSaveContactAction(){
        return resolveIcon(saveContactAction);}
    public void setSaveContactAction(int icon){saveContactAction[1] = icon;}
    public void setEditContactAction(int icon){editContactAction[1] = icon;}
    public int getEditContactAction(){
        return resolveIcon(editContactAction);
    }
    public void setMessageAction(int icon){
        messageAction[1] = icon;
    }
    public int getMessageAction(){
        return resolveIcon(messageAction);
    }
    public void setQuickMessageAction(int icon){
        quickMessageAction[1] = icon;
    }
    public int getQuickMessageAction(){
        return resolveIcon(quickMessageAction);
    }
    public int getSettingsAction(){
        return resolveIcon(settingsAction);}
    /**
     * Unlike the other actions, this one has a non-zero default, so with no override its getter
     * returns the badge drawable instead of 0.
     */
    public void setBackToAftercallAction(int icon){backToAftercallAction[1] = icon;}
    public int getBackToAftercallAction(){
        return resolveIcon(backToAftercallAction);
    }

}
