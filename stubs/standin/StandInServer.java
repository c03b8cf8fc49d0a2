// Stand-in for the Minecraft server with ProtocolLib loaded: starts the plugin that plugin.yml names and plays typed player actions and client packets through it, the packets on a network thread.
package standin;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class StandInServer implements Server, PluginManager, ProtocolManager, BukkitScheduler {

    private static final String ACTIONS = " chat command anvil click sign edit hold hit place move pos poslook payload ";

    private final PrintStream out;
    private final List<SimpleEntry<Method, Listener>> handlers = new ArrayList<>();
    private final List<PacketAdapter> adapters = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Map<String, Enchantment> enchantments = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread mainThread = Thread.currentThread();

    public StandInServer(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new PrintStream(System.out, true, "UTF-8"));
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.play(line);
        }
    }

    /** Starts the plugin as a server does: ProtocolLib first, then plugin.yml's main class and its onEnable. */
    public void load() throws Exception {
        Bukkit.setServer(this);
        ProtocolLibrary.setProtocolManager(this);
        Properties yml = new Properties(); // each "key: value" line of plugin.yml reads as a property
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml.load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getProperty("main")).getDeclaredConstructor().newInstance();
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println("log " + record.getLevel() + ": " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        plugin.onEnable();
    }

    /** Plays one typed line, printing what it did and then whether it was cancelled. */
    public void play(String line) {
        String[] w = line.split(" ");
        if (w[0].equals("join") && w.length > 1) {
            join(w[1], w.length > 2 && w[2].equals("op"));
            return;
        }
        if (!ACTIONS.contains(" " + w[0] + " ")) {
            out.println("unknown action: " + w[0]);
            return;
        }
        StandInPlayer p = players.get(w.length > 1 ? w[1] : "");
        if (p == null) {
            out.println("no player " + (w.length > 1 ? w[1] : "") + " has joined");
            return;
        }
        try {
            ItemStack shown = null;
            List<Double> doubles = new ArrayList<>();
            Event e;
            switch (w[0]) {
                case "chat":
                    e = new AsyncPlayerChatEvent(p, tail(line, 2));
                    break;
                case "command":
                    e = new PlayerCommandPreprocessEvent(p, tail(line, 2));
                    break;
                case "anvil":
                    shown = item(w[3], tail(line, 4));
                    e = new InventoryClickEvent(p, new AnvilInventory() { }, new InventoryView(3) { }, Integer.parseInt(w[2]), shown);
                    break;
                case "click":
                    shown = p.hand;
                    e = new InventoryClickEvent(p, new Inventory() { }, new InventoryView(27) { }, 0, null);
                    break;
                case "sign":
                    // padded so that a sign typed with fewer lines still has four
                    e = new SignChangeEvent(p, (tail(line, 2) + "|||").split("\\|", -1));
                    break;
                case "edit":
                    e = new PlayerEditBookEvent(p, (BookMeta) item(w.length > 2 ? "BOOK_AND_QUILL+" + w[2] : "BOOK_AND_QUILL", "").getItemMeta());
                    break;
                case "hold":
                    p.hand = item(w[2], "");
                    shown = p.hand;
                    e = new PlayerItemHeldEvent(p);
                    break;
                case "hit":
                    shown = p.hand;
                    e = new EntityDamageByEntityEvent(p);
                    break;
                case "place":
                    Material block = Material.valueOf(w[2]);
                    e = new BlockPlaceEvent(p, () -> block, item(w.length > 3 ? w[3] : w[2], ""));
                    break;
                case "move":
                    p.velocity = new Vector(Double.parseDouble(w[4]));
                    e = new PlayerMoveEvent(p, new Location(0, Double.parseDouble(w[2]), 0), new Location(0, Double.parseDouble(w[3]), 0));
                    break;
                case "payload":
                    e = new PacketEvent(PacketType.Play.Client.CUSTOM_PAYLOAD, new PacketContainer(doubles, Arrays.asList(w[2])), p);
                    break;
                default: // pos and poslook
                    for (int i = 2; i < w.length; i++) {
                        doubles.add(Double.parseDouble(w[i]));
                    }
                    PacketType type = w[0].equals("pos") ? PacketType.Play.Client.POSITION : PacketType.Play.Client.POSITION_LOOK;
                    e = new PacketEvent(type, new PacketContainer(doubles, Collections.<String>emptyList()), p);
            }
            boolean cancelled = e instanceof PacketEvent ? receive((PacketEvent) e) : fire(e);
            // the next tick: the main thread runs the tasks scheduled meanwhile
            for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
                task.run();
            }
            if (shown != null) {
                out.println("item: " + shown.getType() + shown.getEnchantments().keySet());
            }
            out.println(cancelled ? "cancelled" : "allowed");
        } catch (Exception ex) {
            out.println("error: " + (ex instanceof InvocationTargetException || ex instanceof ExecutionException ? ex.getCause() : ex));
        }
    }

    /** NAME comes online, an op or not. */
    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(name, op);
        players.put(name, player);
        out.println(name + " joined");
        return player;
    }

    /** Runs every handler of the event's type, in priority order, as the server's plugin manager does. */
    public boolean fire(Event event) throws Exception {
        for (SimpleEntry<Method, Listener> h : handlers) {
            EventHandler a = h.getKey().getAnnotation(EventHandler.class);
            if (h.getKey().getParameterTypes()[0].isInstance(event) && !(a.ignoreCancelled() && event.isCancelled())) {
                // Bukkit's plugin manager logs a handler's exception and calls the remaining
                // handlers; here the exception escapes through invoke, the later handlers are
                // skipped and play prints an error line.
                h.getKey().invoke(h.getValue(), event);
            }
        }
        return event.isCancelled();
    }

    /** Hands a received packet to every adapter registered for its type, in priority order, on a network thread as ProtocolLib does. */
    public boolean receive(PacketEvent event) throws Exception {
        FutureTask<Boolean> network = new FutureTask<>(() -> {
            for (PacketAdapter adapter : adapters) {
                if (adapter.types.contains(event.getPacketType())) {
                    adapter.onPacketReceiving(event);
                }
            }
            return event.isCancelled();
        });
        new Thread(network, "network").start();
        return network.get();
    }

    private static String tail(String line, int words) {
        String[] parts = line.split(" ", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private ItemStack item(String spec, String displayName) {
        String[] parts = spec.split("\\+");
        Enchantment enchantment = parts.length < 2 ? null : enchantments.computeIfAbsent(parts[1], name -> new Enchantment() {
            public String toString() {
                return name;
            }
        });
        return new ItemStack(Material.valueOf(parts[0]), enchantment, displayName.isEmpty() ? null : displayName);
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (StandInPlayer p : players.values()) {
            if (p.online) {
                online.add(p);
            }
        }
        return online;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Bukkit runs the task on a later server tick; here it waits in the queue until play runs
        // it after the current event's handlers, before the outcome line.
        tasks.add(task);
        return new BukkitTask() { };
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new SimpleEntry<>(m, listener));
            }
        }
        // Only public methods are found, whereas Bukkit also registers a listener class's own
        // non-public handler methods.
        handlers.sort(Comparator.comparing(h -> h.getKey().getAnnotation(EventHandler.class).priority()));
    }

    public void addPacketListener(PacketListener listener) {
        adapters.add((PacketAdapter) listener);
        adapters.sort(Comparator.comparing(a -> a.priority));
    }

    public class StandInPlayer implements Player {

        private final String name;
        private final boolean op;
        private boolean online = true;
        public ItemStack hand = new ItemStack(Material.AIR, null, null);
        /**
         * Only a move line sets it; unlike a real player's velocity, nothing else changes it.
         */
        private Vector velocity = new Vector(0);

        StandInPlayer(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        public Vector getVelocity() {
            return velocity;
        }

        /**
         * Prints the target height and returns true; unlike Bukkit, nothing moves, because the
         * player has no position.
         */
        public boolean teleport(Location location) {
            out.println("teleport " + name + " to y=" + location.getY());
            return true;
        }

        public String getName() {
            return name;
        }

        public ItemStack getItemInHand() {
            return hand;
        }

        public void sendMessage(String message) {
            out.println("to " + name + ": " + message);
        }

        public void kickPlayer(String message) {
            if (Thread.currentThread() != mainThread) {
                throw new IllegalStateException("Asynchronous player kick!");
            }
            online = false;
            out.println("kick " + name + ": " + message);
        }

        public boolean isOp() {
            return op;
        }

        public boolean isOnline() {
            return online;
        }
    }
}
