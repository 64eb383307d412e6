package stubs.measurement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the measurement SDK's deployment-key servers (a licence check): the key check
 * (GET .../tokenCheck.php, DeploymentKeyRegistration.checkOnlineKey) and the registration that
 * gives a key for an API key (POST .../register.php, DeploymentKeyRegistration.fetchDeploymentKey).
 * It always refuses: both answer 403, which the SDK reads as "key refused" (check: error 5112,
 * key marked for refresh; registration: error 5103, no key), so the failed StartRequest goes out
 * on "tusdk_14" and SDKStandard reports the refusal to the host. It never issues a key.
 *
 * The SDK takes both URLs from the stored configuration, SharedPreferences "TUCPPSharedPreferences"
 * key "tut" (a JSON object): {"tutDeploymentCheckUrl": getDeploymentCheckUrl(),
 * "tutRegistrationUrl": getRegistrationUrl()}.
 */
public class DeploymentKeyServer extends StubHttpServer {
    public static final String CHECK_PATH = "/tokenCheck.php";
    public static final String REGISTRATION_PATH = "/register.php";

    public String getDeploymentCheckUrl() {
        return getBaseUrl() + CHECK_PATH;
    }

    public String getRegistrationUrl() {
        return getBaseUrl() + REGISTRATION_PATH;
    }

    @Override
    protected void handle(Request request, HttpExchange exchange) throws IOException {
        if (CHECK_PATH.equals(request.path) || REGISTRATION_PATH.equals(request.path)) {
            respond(exchange, 403, "application/json", "{\"result\":\"fail\"}");
        } else {
            respond(exchange, 404, "text/plain", "");
        }
    }
}
