/*
 * Runs SDK commands against the fake backend and checks both ends: the JSON the backend received
 * and what the SDK kept from the reply. Round trips run on background workers, so tests poll with
 * HostRun.await on a config value the reply sets. The last two tests feed the XML and search
 * parsers JSON directly, without a server.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.calldorado.Calldorado;
import com.calldorado.configs.Configs;
import com.calldorado.configs.in_app.HostAppData;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Item;
import com.calldorado.services.CalldoradoCommunicationService;
import com.calldorado.testing.BackendTest;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.xml.CalldoradoXML;
import com.calldorado.util.xml.XMLAttributes;
import com.calldorado.testing.SdkTestEnv;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** Commands the SDK encrypts and posts to the server, and the replies it processes. */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest extends BackendTest {
    @Test
    public void hostAppDataGoesToTheServerAndIsKept() throws Exception {
        Configs configs = SdkTestEnv.startSdk();
        HostAppData theme = new HostAppData();
        theme.setKey("theme");
        theme.setValue("blue");
        HostAppDataConfig data = new HostAppDataConfig();
        data.getList().add(theme);
        // The host data is posted in the background; the backend stores it under the client's
        // guid.
        Calldorado.sendNewHostAppDataToServer(app, data);

        String clid = configs.getClientConfig().getGuid();
        HostRun.await("the put", () -> "blue".equals(backend.hostAppData(clid).get("theme")));
        // The temporary config is cleared once the put reply is processed, so waiting for null
        // means the round trip finished before reading back.
        HostRun.await("the put reply", () -> configs.getHostAppConfig().getTempHostAppDataConfig() == null);
        HostAppData stored = Calldorado.getHostAppDataFromServer(app).getList().get(0);
        assertEquals("theme", stored.getKey());
        assertEquals("blue", stored.getValue());
    }

    /** The init reply brings XML settings; a search command brings the caller's name. */
    @Test
    public void searchAndXmlRepliesAreProcessed() throws Exception {
        Configs configs = SdkTestEnv.startSdk();
        // The first command is the init, sent with xlid "0"; the "1" afterwards shows the XML
        // settings came in with the init reply.
        assertEquals("0", backend.commands().get(0).getAsJsonObject("config").get("xlid").getAsString());
        assertEquals("1", XMLAttributes.getInstance(app).getXlid());

        // Queues a search for the number; its reply arrives on a worker, hence the await.
        SearchReceiverWorker.enqueueSearch(app, "+4570121314", false);
        HostRun.await("the search reply", () -> configs.getCommunicationConfig().getSearch() != null);
        Search search = configs.getCommunicationConfig().getSearch();
        assertEquals(0, search.getReturnCode().intValue());
        assertEquals("Harbour Pizza", ((Item) search.getItems().get(0)).getName());

        List<JsonObject> commands = backend.commands();
        // The search is the most recent command, and it carries the xlid that the init reply set.
        JsonObject searchCommand = commands.get(commands.size() - 1);
        assertEquals("+4570121314", searchCommand.getAsJsonObject("search").get("phone").getAsString());
        assertEquals("1", searchCommand.getAsJsonObject("config").get("xlid").getAsString());
        // The guid the init registered does not start with "bx-".
        assertFalse(configs.getClientConfig().getGuid().startsWith("bx-"));
    }

    /** A search sent by the communication service: its reply reaches the end worker, which keeps the caller's name. */
    @Test
    public void communicationServiceReplyReachesTheEndWorker() throws Exception {
        Configs configs = SdkTestEnv.startSdk();
        // The request bundle UpgradeUtil builds for "search", plus the phone to look up.
        Intent request = new Intent().putExtras(UpgradeUtil.createBundle(app, "search")).putExtra("phone", "+4570121314");
        CalldoradoCommunicationService service = Robolectric.buildService(CalldoradoCommunicationService.class).create().get();
        // onHandleWork is called through reflection, since it is not public, running the service's
        // work directly instead of through the enqueue path.
        Method onHandleWork = CalldoradoCommunicationService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, request);

        HostRun.await("the search reply", () -> configs.getCommunicationConfig().getSearch() != null);
        assertEquals("Harbour Pizza", ((Item) configs.getCommunicationConfig().getSearch().getItems().get(0)).getName());
    }

    /** An XML reply without data is stored and applied as the worker does it, keeping its xlid. */
    @Test
    public void xmlReplyWithoutDataIsStoredAndApplied() throws Exception {
        CalldoradoXML xml = CalldoradoXML.processCalldoradoXML(new JSONObject("{\"ret\":0,\"xlid\":\"2\"}"));
        // Stores the reply, then parses it back from storage, so the xlid read below comes from
        // what was stored.
        XMLAttributes.getInstance(app).setXml(app, xml);
        XMLAttributes.getInstance(app).parseXML(XMLAttributes.getInstance(app).getXml(app));
        assertEquals("2", XMLAttributes.getInstance(app).getXlid());
    }

    /** A search reply whose item has an empty rating still gives the caller's name. */
    @Test
    public void searchReplyWithAnEmptyRatingKeepsTheItem() throws Exception {
        // The item's rating is an empty string, and parsing still yields the item with its name.
        Search search = Search.fromJson(new JSONObject("{\"ret\":0,\"items\":[{\"name\":\"Harbour Pizza\",\"rating\":\"\"}]}"));
        assertEquals("Harbour Pizza", ((Item) search.getItems().get(0)).getName());
    }
}
