package voice.client;

import java.io.PrintWriter;
import java.util.Objects;

/**
 * Describes one client service, identified by package and service class, with a flag for LLM
 * clients and a changeable enabled switch. Package and class are checked for null at construction
 * and never change.
 */
public final class ClientConfig {

    public final String packageName;
    public final String serviceClass;
    public final boolean forLlmClient;
    /**
     * Starts false; only setEnabled changes it.
     */
    public boolean enabled;

    public ClientConfig(String packageName, String serviceClass, boolean forLlmClient) {
        this.packageName = Objects.requireNonNull(packageName, "client's packageName should not be null");
        this.serviceClass = Objects.requireNonNull(serviceClass, "client's serviceClass should not be null");
        this.forLlmClient = forLlmClient;
    }

    public void dump(PrintWriter writer) {
        // Prints one line in the form package/service/forLLMClient:flag, without the enabled
        // state.
        writer.println(packageName + "/" + serviceClass + "/forLLMClient:" + forLlmClient);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public boolean isForLlmClient() {
        return forLlmClient;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
