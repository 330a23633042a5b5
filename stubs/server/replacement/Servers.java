// Replacement for every server the app talks to, in one program: the tracking server / centre (TCP),
// the ChatServer, push, Install, version and map web API (HTTP) and the mail server (GreenMail SMTP),
// all on 127.0.0.1 and all answering from one data file (stubs/data.json).
// Tests: Servers s = Servers.start(dataFile) (free ports), s.pointApp(), ..., s.stop().
// A person: main starts everything on fixed ports and prints them.
package replacement;

import com.alibaba.fastjson.JSONObject;
import com.galravio.data.DataKey;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.IOException;

public class Servers {

    public static final int TRACKING_PORT = 2001;
    public static final int CHAT_PORT = 8001;
    public static final int PUSH_PORT = 9000;
    public static final int INSTALL_PORT = 8080;
    public static final int VERSION_PORT = 8301;
    public static final int MAP_PORT = 8302;
    public static final int SMTP_PORT = 2525;

    private final Data data;
    private TrackingServer tracking;
    private ChatServer chat;
    private PushServer push;
    private InstallServer install;
    private VersionServer version;
    private MapServer map;
    private GreenMail mail;

    private Servers(Data data) {
        this.data = data;
    }

    /** Everything on free loopback ports. */
    public static Servers start(File dataFile) throws IOException {
        return start(dataFile, 0, 0, 0, 0, 0, 0, 0);
    }

    /** Everything on the given loopback ports (0: a free one). */
    public static Servers start(File dataFile, int trackingPort, int chatPort, int pushPort, int installPort,
            int versionPort, int mapPort, int smtpPort) throws IOException {
        Servers servers = new Servers(Data.load(dataFile));
        try {
            servers.tracking = new TrackingServer(servers.data, trackingPort);
            servers.chat = new ChatServer(servers.data, chatPort);
            servers.tracking.setChatServer("127.0.0.1:" + servers.chat.port());
            servers.push = new PushServer(servers.data, pushPort);
            servers.install = new InstallServer(servers.data, installPort);
            servers.version = new VersionServer(servers.data, versionPort);
            servers.map = new MapServer(servers.data, mapPort);
            ServerSetup setup = new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
            servers.mail = new GreenMail(smtpPort == 0 ? setup.dynamicPort() : setup);
            JSONObject account = servers.data.mailAccount();
            servers.mail.setUser(account.getString("email"), account.getString("login"), account.getString("password"));
            servers.mail.start();
        } catch (IOException e) {
            servers.stop();
            throw e;
        } catch (RuntimeException e) {
            servers.stop();
            throw e;
        }
        return servers;
    }

    /** Points the app's address settings at these servers. */
    public void pointApp() {
        DataKey.server = "127.0.0.1:" + tracking.port();
        DataKey.pushServer = "127.0.0.1:" + push.port();
        DataKey.installServer = "127.0.0.1:" + install.port();
        DataKey.versionServer = "127.0.0.1:" + version.port();
        DataKey.mapServer = "127.0.0.1:" + map.port();
        DataKey.mailHost = "127.0.0.1";
        DataKey.mailPort = String.valueOf(smtpPort());
    }

    public void stop() {
        if (tracking != null) {
            tracking.stop();
        }
        if (chat != null) {
            chat.stop();
        }
        if (push != null) {
            push.stop();
        }
        if (install != null) {
            install.stop();
        }
        if (version != null) {
            version.stop();
        }
        if (map != null) {
            map.stop();
        }
        if (mail != null) {
            mail.stop();
        }
    }

    /** The data file and what the servers changed: oil state, fences, push aliases, offered version. */
    public Data data() {
        return data;
    }

    /** The mail server; getReceivedMessages() gives what it received. */
    public GreenMail mail() {
        return mail;
    }

    public int trackingPort() {
        return tracking.port();
    }

    public int chatPort() {
        return chat.port();
    }

    public int pushPort() {
        return push.port();
    }

    public int installPort() {
        return install.port();
    }

    public int versionPort() {
        return version.port();
    }

    public int mapPort() {
        return map.port();
    }

    public int smtpPort() {
        return mail.getSmtp().getPort();
    }

    /** Starts everything on the fixed ports; the data file is the first argument or stubs/data.json. */
    public static void main(String[] args) throws Exception {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/data.json");
        final Servers servers = start(dataFile, TRACKING_PORT, CHAT_PORT, PUSH_PORT, INSTALL_PORT, VERSION_PORT,
                MAP_PORT, SMTP_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                servers.stop();
            }
        }));
        System.out.println("Replacement servers on 127.0.0.1, data " + dataFile.getAbsolutePath() + ":");
        System.out.println("  tracking / centre (TCP)  DataKey.server        = 127.0.0.1:" + servers.trackingPort());
        System.out.println("  ChatServer (HTTP)        login reply ChatServer = 127.0.0.1:" + servers.chatPort());
        System.out.println("  push (HTTP)              DataKey.pushServer    = 127.0.0.1:" + servers.pushPort());
        System.out.println("  Install (HTTP)           DataKey.installServer = 127.0.0.1:" + servers.installPort());
        System.out.println("  version (HTTP)           DataKey.versionServer = 127.0.0.1:" + servers.versionPort());
        System.out.println("  map web API (HTTP)       DataKey.mapServer     = 127.0.0.1:" + servers.mapPort());
        System.out.println("  mail (SMTP, GreenMail)   DataKey.mailHost:mailPort = 127.0.0.1:" + servers.smtpPort());
        System.out.println("Press Ctrl+C to stop.");
        Thread.sleep(Long.MAX_VALUE);
    }
}
