package voice.client;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import app.renrilin.RenvaRelKey;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Indexes ClientGroups by group name and answers lookups across them under the registry's lock.
 * Lookups by group name return null for an unknown name. getGroups returns a snapshot copy, and
 * dump prints from such a snapshot, so the registry lock is not held while each group prints
 * itself.
 */
public final class ClientGroupRegistry {
    // group name as key.
    public final Map<String, ClientGroup> groups;

    public ClientGroupRegistry() {
        this.groups = new HashMap<>();
    }

    public synchronized void addGroup(ClientGroup group) {
        // Replaces any group already registered under the same name.
        groups.put(group.getGroupName(), group);
    }

    /**
     * Registers the group unless one with its name is registered; returns the registered one.
     */
    public synchronized ClientGroup addGroupIfAbsent(ClientGroup group) {
        // For example, registering a second "g" returns the first "g" and discards the argument,
        // so callers should keep using the returned group.
        ClientGroup registered = groups.putIfAbsent(group.getGroupName(), group);
        return registered == null ? group : registered;
    }

    public void dump(PrintWriter writer) {
        writer.println("Group List:");
        int i = 0;
        // Iterates a copy, so groups added or removed while printing do not affect this loop.
        for (ClientGroup group : getGroups().values()) {
            writer.println("\t#" + i++ + " " + group.getGroupName());
            group.dump(writer);
        }
    }

    public BigRenvaRel getRenvaRel(String groupName) {
        synchronized (this) {
            // Takes the registry lock and then the group's lock inside getFirstRenvaRel; other
            // code taking both locks should keep that order to avoid deadlock.
            ClientGroup clientGroup = groups.get(groupName);
            if (clientGroup == null) {
                return null;
            }

            return clientGroup.getFirstRenvaRel();
        }
    }

    public Map<UUID, BigRenvaRel> getSoundModels(String groupName) {
        synchronized (this) {
            ClientGroup clientGroup = groups.get(groupName);
            if (clientGroup == null) {
                return null;
            }

            return clientGroup.getSoundModels();
        }
    }

    public synchronized ClientGroup getGroup(String groupName) {
        return groups.get(groupName);
    }

    public synchronized Map<String, ClientGroup> getGroups() {
        return Collections.unmodifiableMap(new HashMap<>(groups));
    }

    public ClientGroup findGroupByClient(String clientName) {
        synchronized (this) {
            // Returns the first group in HashMap order that has the client or is named after it;
            // if several match, which one wins is unspecified.
            for (Map.Entry<String, ClientGroup> entry : groups.entrySet()) {
                if (entry.getValue().hasClient(clientName)) {
                    return entry.getValue();
                }
            }
        }

        return null;
    }

    public ClientConfig getPreferredClient(String groupName) {
        synchronized (this) {
            ClientGroup clientGroup = groups.get(groupName);
            if (clientGroup == null) {
                return null;
            }

            return clientGroup.getPreferredClient();
        }
    }

    public synchronized void removeRenvaRel(String clientGroupName, RenvaRelKey renvaRelKey) {
        ClientGroup group = groups.get(clientGroupName);
        // An unknown group name is ignored without any error.
        if (group != null) {
            group.removeRenvaRelByKey(renvaRelKey);
        }
    }

    public synchronized void removeGroup(String clientGroupName) {
        groups.remove(clientGroupName);
    }
}
