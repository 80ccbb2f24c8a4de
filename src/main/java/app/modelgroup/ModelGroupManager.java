package app.modelgroup;

import engine.ActivationServices;

import app.config.ConfigManager;

import voice.client.ClientGroup;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Manager for ModelGroup instances.
 */

public final class ModelGroupManager {
    public final ConfigManager configSource;

    // The key is the UUID produced by the ModelGroup.createUuid().
    public final Map groups = new HashMap();

    public ModelGroupManager(ConfigManager configSource) {
        this.configSource = configSource;
    }

    public synchronized void attachClient(ModelGroup group,
                                          ClientGroup clientGroup) {
        String clientName = clientGroup.getGroupName();
        // The client's index comes from config, keyed by its group name.
        int index = configSource.getIntByKey(clientName);
        group.putClient(index, clientGroup);
    }

    public synchronized void addClient(ClientGroup clientGroup) {
        if (clientGroup == null)
            return;

        String clientName = clientGroup.getGroupName();
        // Retrieve the keyword from config data.
        String keyword = configSource.getRawString(clientName);
        String locale = clientGroup.getLocale();

        // Always builds a new group. The put below replaces any group with the same keyword and
        // locale, dropping its clients from the map.
        ModelGroup group = new ModelGroup(keyword, locale);
        attachClient(group, clientGroup);

        UUID groupUuid = group.getUuid();
        groups.put(groupUuid, group);
    }

    /**
     * Same as addClient, but the caller supplies the keyword and index instead of config.
     */
    public synchronized void addClientAt(ClientGroup clientGroup,
                                         String keyword, int index) {
        if (clientGroup == null)
            return;

        String locale = clientGroup.getLocale();

        ModelGroup group = new ModelGroup(keyword, locale);
        group.putClient(index, clientGroup);

        UUID groupUuid = group.getUuid();
        groups.put(groupUuid, group);
    }

    /**
     * The #i numbering follows HashMap iteration order and can change between dumps.
     */
    public void dump(PrintWriter out) {
        out.println("ModelGroup List:");
        int groupCount = groups.size();
        out.println("\tcount=" + groupCount);
        int i = 0;
        Iterator j = groups.values().iterator();
        while (j.hasNext()) {
            ModelGroup mGroup = (ModelGroup) j.next();
            out.println("\t#" + i + " " + mGroup.getName());
            String state =
                ActivationServices.getRecognitionHost().isActive(mGroup) ?
                "active" : "deactive";
            out.println("\tstate=" + state);
            mGroup.dump(out);
            i++;
        }
    }

    /**
     * Returns a new list; changing it does not change groups.
     */
    public synchronized List getGroupList() {
        List l = new ArrayList();
        Iterator i = groups.values().iterator();
        while (i.hasNext()) {
            l.add(i.next());
        }
        return l;
    }

    /** Returns the model group associated with the specified client.
     *
     *  The association is based on the keyword configured for the client
     *  name and on the client's locale.  If no ModelGroup is found for the
     *  specified ClientGroup instance, a null is returned.
     */
    public synchronized ModelGroup findGroupFor(ClientGroup clientGroup) {
        // Rebuilds the key the way addClient did. It finds the group only if config still maps
        // this client name to the same keyword.
        String clientName = clientGroup.getGroupName();
        String keyword = configSource.getRawString(clientName);
        String locale = clientGroup.getLocale();
        UUID key = ModelGroup.createUuid(keyword, locale);
        return findGroupByUuid(key);
    }

    /** Returns the model group associated with the specified client.
     *
     *  The search is done by checking which group contains the client.
     */
    public ModelGroup findGroupContaining(ClientGroup clientGroup) {
        ModelGroup group = null;
        synchronized (this) {
            Iterator i = groups.values().iterator();
            while (i.hasNext()) {
                ModelGroup mg = (ModelGroup) i.next();
                // Takes the group lock while holding the manager lock. Keep this
                // manager-then-group order elsewhere so the two locks never wait on each other.
                if (mg.containsClient(clientGroup)) {
                    group = mg;
                    break;
                }
            }
        }
        return group;
    }

    /** Returns the ModelGroup instance associated with the specified UUID.
     *
     *  A null is returned if there is no such instance.
     */
    public synchronized ModelGroup findGroupByUuid(UUID key) {
        return  (ModelGroup) groups.get(key);
    }

    public synchronized void putGroup(ModelGroup group) {
        if (group == null)
            return;
        // Replaces any group already stored under the same uuid.
        groups.put(group.getUuid(), group);
    }

    public synchronized void removeClient(ClientGroup clientGroup) {
        // Finds the group by equals, but the group removes by group name.
        ModelGroup mg = findGroupContaining(clientGroup);
        if (mg != null) {
            mg.removeClient(clientGroup);
            // A group leaves the map as soon as its last client is removed.
            if (mg.getClientList().isEmpty()) {
                groups.remove(mg.getUuid());
            }
        }
    }
}
