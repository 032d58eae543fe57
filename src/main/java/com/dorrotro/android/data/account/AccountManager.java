package com.dorrotro.android.data.account;

import android.database.Cursor;
import android.util.Log;

import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.extension.muc.MUCManager;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.roster.RosterManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The XMPP accounts of the app: each one is a row of {@link AccountTable} and, once logged in, a
 * connection to the company's XMPP service.
 */
public class AccountManager {

    private static final String TAG = "AccountManager";
    /**
     * Resource part of every login, so each account's full JID is user@server/Symphony.
     */
    private static final String RESOURCE = "Symphony";
    /**
     * Cached pool: threads are made on demand, so a task that calls await from a pool thread still
     * gets a thread of its own.
     */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    private static AccountManager instance;

    /**
     * Keyed by bare JID, and the insertion order gives getAccounts its order. Connecting the same
     * JID again replaces the connection, but the entry keeps its first place.
     */
    private final Map<String, XMPPConnection> connections = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Only one type. onLoad reconnects every stored account with this first entry.
     */
    private final List<AccountType> accountTypes = Collections.singletonList(
            new AccountType("xmpp.example", 5222));

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Called by the application's start code once the database is ready: the stored accounts
     * connect in the background.
     */
    public static synchronized void onLoad() {
        // Replaces any manager that getInstance made earlier. Connections held by that manager are
        // not in the new map.
        instance = new AccountManager();
        Cursor cursor = AccountTable.getInstance().list();
        try {
            while (cursor.moveToNext()) {
                // Rebuilds the JID as user@server from the two stored columns.
                final String user = cursor.getString(cursor.getColumnIndex(AccountTable.Fields.USER_NAME))
                        + "@" + cursor.getString(cursor.getColumnIndex(AccountTable.Fields.SERVER_NAME));
                final String password = cursor.getString(cursor.getColumnIndex(AccountTable.Fields.PASSWORD));
                // Captured so each task connects through this manager, even if instance is
                // replaced later.
                final AccountManager manager = instance;
                NETWORK.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            manager.connect(user, password, manager.accountTypes.get(0));
                        } catch (NetworkException e) {
                            // A failure is only logged. The account stays out of connections and
                            // its row stays in the table.
                            Log.e(TAG, "stored account " + user + " did not connect", e);
                        }
                    }
                });
            }
        } finally {
            // The tasks already hold the column values, so closing the cursor here does not affect
            // them.
            cursor.close();
        }
    }

    /**
     * The account JIDs, in the order they were added.
     */
    public Collection<String> getAccounts() {
        synchronized (connections) {
            // Iterating a synchronized map needs its lock, so the copy is taken under it. Callers
            // can then iterate the copy freely.
            return new ArrayList<>(connections.keySet());
        }
    }

    public List<AccountType> getAccountTypes() {
        return accountTypes;
    }

    /**
     * Logs the account in and stores it.
     *
     * @param user          bare JID, "user@server"
     * @param id            the SIP user name the account belongs to
     * @param storePassword whether the password is kept for later starts
     * @return the account's JID
     * @throws NetworkException when the server can't be reached or refuses the login
     */
    public String addAccount(String user, String id, String password, AccountType accountType,
                             boolean syncable, boolean storePassword, boolean useOrbot) throws NetworkException {
        // Connects first, so a failed connection or login stores no row.
        String account = connect(user, password, accountType);
        // Stored as local part and domain, and any resource is dropped. When storePassword is
        // false, the row keeps an empty password.
        AccountTable.getInstance().add(StringUtils.parseName(user), StringUtils.parseServer(user),
                storePassword ? password : "", id);
        return account;
    }

    /**
     * The live connection of an account, or null while it is not logged in.
     */
    public XMPPConnection getConnection(String account) {
        return connections.get(account);
    }

    /**
     * Runs a network task off the caller's thread and waits for it.
     */
    public static <T> T await(Callable<T> task) throws Exception {
        try {
            // Blocks the caller until the task ends.
            return NETWORK.submit(task).get();
        } catch (ExecutionException e) {
            // Unwraps the task's own exception so callers can catch it directly. A cause that is
            // an Error stays wrapped in the ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private String connect(final String user, final String password, final AccountType type) throws NetworkException {
        // Drops any resource, because connections are keyed by bare JID.
        final String account = StringUtils.parseBareAddress(user);
        try {
            XMPPConnection connection = await(new Callable<XMPPConnection>() {
                @Override
                public XMPPConnection call() throws Exception {
                    // Host and port come from the account type, and the service domain comes from
                    // the JID, so the two may differ.
                    ConnectionConfiguration config = new ConnectionConfiguration(type.getHost(), type.getPort(),
                            StringUtils.parseServer(account));
                    config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
                    XMPPTCPConnection connection = new XMPPTCPConnection(config);
                    // Listeners go on before connect, so messages, invitations and roster pushes
                    // that arrive right after login are not missed.
                    MessageManager.getInstance().listen(account, connection);
                    MUCManager.getInstance().listen(account, connection);
                    RosterManager.getInstance().listen(connection);
                    connection.connect();
                    try {
                        connection.login(StringUtils.parseName(account), password, RESOURCE);
                    } catch (Exception e) {
                        // Closes the connection when the login fails, then rethrows so the failure
                        // is wrapped below.
                        connection.disconnect();
                        throw e;
                    }
                    // Subscription requests from other users are accepted without asking.
                    connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                    return connection;
                }
            });
            // Only connections that have logged in are stored.
            connections.put(account, connection);
            return account;
        } catch (Exception e) {
            // Any failure, including a refused login, is wrapped with the bare JID.
            throw new NetworkException("connecting " + account + " failed", e);
        }
    }
}
