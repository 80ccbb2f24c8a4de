package voice.client;

import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import engine.ActivationServices;
import app.renvarel.RenvaRelEntry;
import app.renrilin.RenvaRelKey;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Tracks one named client group: its clients keyed by package name, an optional preferred client,
 * its sound models keyed by UUID, and the current session with a UUID derived from it. The keyword
 * is looked up once through the dispatcher from the group name at construction. Most methods
 * synchronize on the group object, and the getters that return collections hand back copies.
 * Equality and hash use only the group name, so two groups with the same name count as the same
 * key.
 */
public final class ClientGroup {
    public final String groupName;
    public final String keyword;
    // store all client objects.
    public final Map<String, ClientConfig> clients;
    // sound models keyed by their UUID
    public final Map<UUID, BigRenvaRel> soundModels;
    public ClientConfig preferredClient;
    public RenvaRelEntry session;
    public UUID uuid;
    public String locale;

    public ClientGroup(String clientGroupName) {
        this.groupName = Objects.requireNonNull(clientGroupName, "clientGroupName should not be null");
        this.clients = new HashMap<>();
        this.soundModels = new HashMap<>();
        // Resolved once here, so later dispatcher changes do not update keyword, and the
        // dispatcher must already be available when a group is built.
        this.keyword = ActivationServices.getDispatcher().getRawString(clientGroupName);
    }

    public synchronized void addRenvaRel(BigRenvaRel model) {
        soundModels.put(model.getRenvaRelKey().getUuid(), model);
    }

    public synchronized void updateSession(RenvaRelEntry session) {
        this.session = session;
        // The UUID combines keyword, group name, session file name, user id and locale, so
        // setLocale must come before updateSession, because a later locale change does not
        // recompute it; session must be non-null.
        this.uuid = computeUuid(keyword, groupName, this.session.getFileName(), this.session.getUserId(), locale);
    }

    public synchronized boolean removeClient(String clientName) {
        if (!clients.containsKey(clientName)) {
            return false;
        }
        clients.remove(clientName);
        return true;
    }

    public void dump(PrintWriter writer) {
        // Session details are printed only for groups the platform knows by name; other groups
        // print a bare header.
        if (ActivationServices.getDispatcher().hasPlatformKey(groupName)) {
            writer.println("\tClientGroup: [" + uuid + "]");
            // Session is read once into a local, so a concurrent clearSession cannot null it
            // between the checks below.
            RenvaRelEntry current = this.session;
            String userId = current == null ? null : current.getUserId();
            String fileName = current == null ? null : current.getFileName();
            boolean containUv = current != null && current.hasUvStage();
            writer.println("\t\t"
                + "keyword=" + keyword + ",groupName=" + groupName + ",containUv=" + containUv
                + ",userid=" + userId + ",ssFileName=" + fileName + ",locale=" + locale);
        } else {
            writer.println("\tClientGroup:");
        }
        ClientConfig preferred = this.preferredClient;
        writer.println("\tPreferred Client: " + (preferred == null ? "null" : preferred.getPackageName()));
        writer.println("\tRegisterClients: ");
        int i = 0;
        for (ClientConfig config : getClients()) {
            writer.print("\t\t#" + i++ + " ");
            config.dump(writer);
        }
        for (BigRenvaRel model : soundModels.values()) {
            writer.println("\tSound Model Info:");
            writer.println("\t\tversion=" +
                model.getVersion().getValue() + ", keyword=" + model.getKeyword() +
                ", userId=" + model.getUserId() + ", locale=" + model.getLocale());
            // The first three thresholds are read as ints, and the UV second-stage one as a float.
            writer.println("\t\tthreshold=" +
                getThreshold(model, ModelConfigurationKey.F_STAGE_KW_THRESHOLD) + ", " +
                getThreshold(model, ModelConfigurationKey.F_STAGE_UV_THRESHOLD) + ", " +
                getThreshold(model, ModelConfigurationKey.S_STAGE_KW_THRESHOLD) + ", " +
                model.getRenvaRelConfiguration().getFloat(ModelConfigurationKey.S_STAGE_UV_THRESHOLD.getKey()));
            boolean active = ActivationServices.getAudioPipeline().isActive(model.getRenvaRelKey());
            writer.println("\t\tstate="
                + (active ? "active" : "deactive"));
        }
    }

    public final UUID computeUuid(String keyword, String clientGroupName, String fileName, String userId, String locale) {
        StringBuilder builder = new StringBuilder();
        builder.append(keyword);
        builder.append('-').append(clientGroupName);
        builder.append('-').append(fileName);
        builder.append('-').append(userId);
        builder.append('-').append(locale);
        // Name-based UUID (version 3, MD5) of the dash-joined string, e.g.
        // "kw-grp-a.bin-u1-en-US"; null parts appear as "null", and equal inputs always give the
        // same UUID.
        return UUID.nameUUIDFromBytes(builder.toString().getBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ClientGroup that = (ClientGroup) o;
        // Only the name counts; sessions, clients and models are ignored, which matches hashCode.
        return Objects.equals(groupName, that.groupName);
    }

    public synchronized BigRenvaRel getFirstRenvaRel() {
        // HashMap order is unspecified, so when several models are stored, which one is returned
        // is arbitrary.
        return soundModels.values().stream().findFirst().orElse(null);
    }

    public synchronized BigRenvaRel getRenvaRelById(UUID keywordId) {
        return soundModels.get(keywordId);
    }

    public synchronized BigRenvaRel getRenvaRelByKey(RenvaRelKey key) {
        return soundModels.get(key.getUuid());
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupName);
    }

    /**
     * A read-only copy, taken under this object's lock, so callers can walk it without the lock.
     */
    public synchronized Map<UUID, BigRenvaRel> getSoundModels() {
        return Collections.unmodifiableMap(new HashMap<>(soundModels));
    }

    public String getGroupName() {
        return groupName;
    }

    public synchronized String getLocale() {
        return locale;
    }

    public synchronized ClientConfig getPreferredClient() {
        return preferredClient;
    }

    public synchronized List<ClientConfig> getClients() {
        // Returns a fresh list on each call, so dump and other callers can iterate while clients
        // change.
        return new ArrayList<>(clients.values());
    }

    public synchronized RenvaRelEntry getSession() {
        return session;
    }

    public synchronized UUID getUuid() {
        return uuid;
    }

    public final int getThreshold(BigRenvaRel model, ModelConfigurationKey key) {
        return model.getRenvaRelConfiguration().getInt(key.getKey());
    }

    public synchronized boolean hasClient(String clientName) {
        // Also true when the name equals the group name itself, so a group counts as its own
        // client.
        return clients.containsKey(clientName) || groupName.equals(clientName);
    }

    public synchronized boolean isClientsEmpty() {
        return clients.isEmpty();
    }

    public boolean hasSessionInfo() {
        RenvaRelEntry current = session;
        // Session is read once into a local; the result is true only if it has a keyword stage or
        // a UV stage.
        return current != null && (current.getKeywordStage() != null || current.getUvStage() != null);
    }

    public boolean addClient(String packageName, String serviceClass, boolean forLlmClient) {
        synchronized (this) {
            // An existing client with the same package is not replaced; the call returns false and
            // keeps the first service class and flag.
            if (!clients.containsKey(packageName)) {
                clients.put(packageName, new ClientConfig(packageName, serviceClass, forLlmClient));
                return true;
            }
        }

        return false;
    }

    public void stopSession() {
        RenvaRelEntry current = session;
        if (current != null) {
            // Clears the session's content but keeps the session object, whereas clearSession
            // drops the reference instead.
            current.clear();
        }
    }

    public synchronized void removeRenvaRel(BigRenvaRel renvaRel) {
        soundModels.remove(renvaRel.getRenvaRelKey().getUuid());
    }

    public synchronized void removeRenvaRelByKey(RenvaRelKey key) {
        soundModels.remove(key.getUuid());
    }

    public synchronized void clearSession() {
        session = null;
    }

    public synchronized void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean selectPreferredClient(String clientName) {
        synchronized (this) {
            // Only a registered client can become preferred; an unknown name leaves the current
            // preferred client unchanged.
            if (clients.containsKey(clientName)) {
                this.preferredClient = clients.get(clientName);
                return true;
            }
        }
        return false;
    }
}
