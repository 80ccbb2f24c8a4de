/*
 * Groups the clients that share one keyword and locale, and with them one combined model and one
 * PDK model. Clients sit in a map from an Integer index to ClientGroup: putClient fills it, and
 * the lookup, listing and removal methods search or prune it while locking on the instance. The
 * name and the UUID are both built from keyword + "-" + locale. ModelGroupManager stores groups
 * under that UUID, so a second group built from the same pair replaces the first in its map. Both
 * models are set together through setModels and read back through synchronized getters.
 */
package app.modelgroup;

import engine.ActivationServices;

import app.renvarel.CombinedRenvaRel;
import app.renvarel.MspdkRenvaRel;

import voice.client.ClientGroup;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Represents a set of clients sharing one model.
 */
public final class ModelGroup {
    /** Group key (derived from the keyword and locale.)
     */
    public final UUID uuid;

    /**
     * Built in the constructor, and ModelGroupConfig reads its settings at once, so a new group
     * already holds configuration values.
     */
    public ModelGroupConfig config;

    /**
     * Maps an Integer index to a ClientGroup. The caller of putClient chooses the index
     * (ModelGroupManager takes it from config for the client name), and a second put at the same
     * index replaces the earlier client.
     */
    public final Map clients;
    public final String groupName;
    public final String keyword;
    public final String locale;

    public CombinedRenvaRel combinedModel;
    public MspdkRenvaRel mspdkModel;

    public ModelGroup(String keyword, String locale) {
        this.keyword = keyword;
        this.locale = locale;
        // For keyword "hey" and locale "en_US" this gives "hey-en_US", the same string createUuid
        // hashes.
        this.groupName = keyword + "-" + locale;
        this.uuid = createUuid(keyword, locale);
        this.clients = new HashMap();
        this.config = new ModelGroupConfig(keyword, locale);
    }

    public synchronized CombinedRenvaRel getCombinedModel() {
        return combinedModel;
    }

    public synchronized ModelGroupConfig getConfig() {
        return config;
    }

    public synchronized MspdkRenvaRel getMspdkModel() {
        return mspdkModel;
    }

    public synchronized UUID getUuid() {
        return uuid;
    }

    public synchronized void setModels(CombinedRenvaRel combinedModel,
                                       MspdkRenvaRel mspdkModel) {
        this.combinedModel = combinedModel;
        this.mspdkModel = mspdkModel;
    }

    /** Returns true if the specified client is part of this group.
     */
    public boolean containsClient(ClientGroup client) {
        boolean status = false;
        synchronized (this) {
            // Matches with equals, while removeClient matches by group name, so the two methods
            // can disagree about which client is present.
            Iterator i = clients.values().iterator();
            while (i.hasNext()) {
                ClientGroup c = (ClientGroup) i.next();
                if (c.equals(client)) {
                    status = true;
                    break;
                }
            }
        }
        return status;
    }

    public void dump(PrintWriter out) {
        int clientCount = clients.size();
        out.println("\tClientGroup Count=" + clientCount);
        out.println("\t\tkeyword=" + keyword + ",locale=" + locale
                    + ",fsMsUuid=" + getUuid());
        Iterator i = clients.keySet().iterator();
        while (i.hasNext()) {
            Integer index = (Integer) i.next();
            ClientGroup clientGroup = (ClientGroup) clients.get(index);
            String state =
                ActivationServices.getRecognitionHost().isRecognitionActive(clientGroup) ?
                "active" : "deactive";
            out.println("\t\tindex=" + index + " ssUuid="
                        + clientGroup.getUuid() + " state=" + state);
        }
    }

    public synchronized List getClientList() {
        // Returns a new list of the clients present at call time, so callers can iterate without
        // the lock and later puts do not show up in it. ModelGroupManager.removeClient drops the
        // whole group when this list is empty.
        List l = new ArrayList();
        Iterator i = clients.values().iterator();
        while (i.hasNext()) {
            l.add(i.next());
        }
        return l;
    }

    public synchronized ClientGroup getClient(int id) {
        return (ClientGroup) clients.get(id);
    }

    public int indexOfClient(ClientGroup client) {
        // Stays -1 when no stored client equals the argument. If several match, the first one
        // reached in HashMap iteration order wins.
        int ret = -1;
        synchronized (this) {
            Iterator i = clients.keySet().iterator();
            while (i.hasNext()) {
                Integer index = (Integer) i.next();
                ClientGroup clientGroup = (ClientGroup) clients.get(index);
                if (clientGroup.equals(client)) {
                    ret = index.intValue();
                    break;
                }
            }
        }
        return ret;
    }

    public synchronized String getKeyword() {
        return keyword;
    }

    public synchronized String getLocale() {
        return locale;
    }

    public synchronized void putClient(int index, ClientGroup clientGroup) {
        clients.put(index, clientGroup);
    }

    public boolean removeClient(ClientGroup client) {
        boolean status = false;
        synchronized (this) {
            Iterator i = clients.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                ClientGroup c = (ClientGroup) e.getValue();
                // Compares group names rather than objects, so a different ClientGroup instance
                // with the same name removes the stored one. Only the first match is removed,
                // through the iterator to avoid a concurrent-modification error.
                if (c.getGroupName().equals(client.getGroupName())) {
                    i.remove();
                    status = true;
                    break;
                }
            }
        }
        return status;
    }

    public synchronized String getName() {
        return groupName;
    }

    public static UUID createUuid(String keyword, String locale) {
        // nameUUIDFromBytes makes an MD5-based, version 3 UUID, so the same keyword and locale
        // always give the same key. A null keyword is concatenated as "null", and getBytes uses
        // the platform default charset.
        return UUID.nameUUIDFromBytes((keyword + "-" + locale).getBytes());
    }
}
