/*
 * Keeps the friend table in parallel fixed arrays of 300 rows. Session fills it from the List
 * reply and updates it from Query_Stat, and the menus and the list screen read it by row id or by
 * uin. Every getter checks the id against count and returns a default for a bad one, so callers
 * may pass the -1 from a failed lookup.
 */
package QQ;

/**
 * The friend and stranger table behind the friend list. An id is a row of the table.
 * Status: 10 online, 20 offline, 30 away, 40 invisible. List type: 1 friend, 2 stranger.
 */
public class DataService {
    private final int capacity = 300;
    private int count = 0;
    private long[] uins = new long[capacity];
    private String[] names = new String[capacity];
    private short[] faces = new short[capacity];
    private short[] statuses = new short[capacity];
    private int[] types = new int[capacity];
    /**
     * 1 for status 10 or 30, else 0; only setStatus writes it, and it keeps it in step with
     * statuses.
     */
    private int[] onlineFlags = new int[capacity];

    private boolean valid(int id) {
        return id >= 0 && id < count;
    }

    public int size() {
        return count;
    }

    // adds a row, or updates the row of a known uin; returns its id (-1 when the table is full)
    public int add(long uin, String name, short face, int type) {
        int id = indexOfUin(uin);
        if (id < 0) {
            if (count == capacity) {
                return -1;
            }
            // A new row starts offline (20). A known uin keeps its status, and only its name, face
            // and type change.
            id = count++;
            uins[id] = uin;
            setStatus(id, (short) 20);
        }
        names[id] = name;
        faces[id] = face;
        types[id] = type;
        return id;
    }

    public void setStatus(int id, short status) {
        if (!valid(id)) {
            return;
        }
        statuses[id] = status;
        // Invisible (40) gets flag 0, so it sorts with the offline rows in fillList.
        onlineFlags[id] = (status == 10 || status == 30) ? 1 : 0;
    }

    public short getStatus(int id) {
        return valid(id) ? statuses[id] : 20;
    }

    public short getFace(int id) {
        return valid(id) ? faces[id] : 0;
    }

    public short getFaceByUin(long uin) {
        int id = indexOfUin(uin);
        // An unknown uin gives -1, unlike getFace, which gives 0 for a bad id.
        return id < 0 ? -1 : faces[id];
    }

    public long getUin(int id) {
        return valid(id) ? uins[id] : 0;
    }

    public String getName(int id) {
        return valid(id) && names[id] != null ? names[id] : "";
    }

    public int getListType(int id) {
        return valid(id) ? types[id] : 0;
    }

    public int getOnlineFlag(int id) {
        return valid(id) ? onlineFlags[id] : 0;
    }

    public int indexOf(String uin) {
        try {
            return indexOfUin(Long.parseLong(uin));
        } catch (Exception ex) {
            return -1;
        }
    }

    public int indexOfUin(long uin) {
        for (int i = 0; i < count; i++) {
            if (uins[i] == uin) {
                return i;
            }
        }
        return -1;
    }

    // ids of list type tab (online only in mode 0), online rows first; returns the count
    public int fillList(int[] ids, int tab, int mode) {
        int n = 0;
        // Example: two rows of type 1 with flags {0,1} and tab 1. Mode 1 gives ids {1,0}; mode 0
        // gives {1}. ids.length caps both passes.
        for (int online = 1; online >= 0; online--) {
            for (int i = 0; i < count && n < ids.length; i++) {
                if (types[i] == tab && onlineFlags[i] == online && (mode != 0 || online == 1)) {
                    ids[n++] = i;
                }
            }
        }
        return n;
    }

    public void clear() {
        // Only the count is reset. Later adds overwrite old rows, so an id handed out earlier may
        // then name another friend.
        count = 0;
    }

    // the table stays in memory for 重登录; nothing else to keep
    public void saveState() {
    }

    public void close() {
        clear();
    }
}
