/*
 * A Bukkit plugin entry point that listens to chat, command, anvil, sign, book, damage, held-item,
 * inventory-click and block-place events. It cancels or cleans input it treats as malformed: text
 * containing the combining dot above (U+0307), overlong sign lines, book-and-quill items carrying
 * enchantments, and placed apples. onEnable registers these handlers and stores the instance and
 * the ProtocolLib manager in static fields, then builds Packets and Checks, which read those
 * fields. kick, alertOps and send are static helpers shared with those classes, and alertOps keeps
 * the last message and its time so it can drop quick repeats.
 */
package com.evvivel.anticrash;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class AntiCrash extends JavaPlugin implements Listener {

    /**
     * Set in onEnable. Checks and Packets reach the plugin through it in their constructors, and
     * alertOps uses it to get the logger.
     */
    public static AntiCrash antiCrash;
    /**
     * The ProtocolLib manager that Packets uses to add its listeners. It must be set before
     * initPrevents runs.
     */
    public static ProtocolManager protocolManager;

    public void onEnable() {
        this.getServer().getPluginManager().registerEvents(this, this);
        // Both statics are assigned before initPrevents because the Packets and Checks
        // constructors read them and would find null otherwise.
        antiCrash = this;
        protocolManager = ProtocolLibrary.getProtocolManager();

        initPrevents();
    }
    /**
     * Shared by alertOps to suppress repeats. Both fields are static and are not synchronized.
     */
    public static String lastMsg = "";
    /**
     * Time in milliseconds at which lastMsg was last sent. It is updated only when a message
     * actually goes out.
     */
    public static long lastMsgTime = 0;

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        if (e.isCancelled()) {
            return;
        }
        if (e.getPlayer() instanceof Player) {
            Player p = e.getPlayer();
            String msg = e.getMessage();
            // U+0307 is the combining dot above. Any message holding it is cancelled and the
            // sender is told, while other messages pass untouched.
            if (msg.contains("\u0307")) {
                e.setCancelled(true);
                p.sendMessage("§7[§bAntiPocan§7] §4Hatalı bir mesaj yazdınız!");
            }
        }

    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        if (e.isCancelled()) {
            return;
        }
        if (e.getPlayer() instanceof Player) {
            Player p = e.getPlayer();
            String msg = e.getMessage();
            // The same check as onChat, applied to the full command line including its leading
            // slash.
            if (msg.contains("\u0307")) {
                e.setCancelled(true);
                p.sendMessage("§7[§bAntiPocan§7] §4Hatalı bir komut yazdınız!");
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onInvClick(InventoryClickEvent e) {
        if (e.isCancelled()) {
            return;
        }

        HumanEntity ent = e.getWhoClicked();
        if (ent instanceof Player) {
            Player player = (Player) ent;
            Inventory inv = e.getInventory();

            if (inv instanceof AnvilInventory) {
                InventoryView view = e.getView();
                int rawSlot = e.getRawSlot();
                // Together with rawSlot == 2, this limits the checks below to the anvil's result
                // slot, so clicks on other slots are ignored.
                if (rawSlot == view.convertSlot(rawSlot) && rawSlot == 2) {
                    ItemStack item = e.getCurrentItem();
                    if (item != null) {
                        ItemMeta meta = item.getItemMeta();
                        if (meta != null) {


                            if (item.getType() == Material.BOOK_AND_QUILL) {
                                // An enchanted book and quill taken from the result slot is
                                // blocked and has every enchantment removed from the stack.
                                if (item.getEnchantments().size() != 0) {

                                    e.setCancelled(true);
                                    for (Enchantment ench : item.getEnchantments().keySet()) {
                                        item.removeEnchantment(ench);
                                    }
                                }
                            }

                            if (meta.hasDisplayName()) {
                                String displayName = meta.getDisplayName();
                                // The name check runs even if the enchantment check already
                                // cancelled the click, so both may apply to one click.
                                if (displayName.contains("\u0307")) {
                                    e.setCancelled(true);
                                    player.sendMessage("§7[§bAntiPocan§7] §4Hatalı bir isim girdiniz!");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs at MONITOR priority, after handlers at other priorities, and can still cancel the sign
     * change.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSignChange(SignChangeEvent e) {
        if (e.isCancelled()) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            // Lines made only of letters, digits and underscore, including an empty line, may be
            // up to 20 characters; any other line may be up to 50. For example, the 21-character
            // line abcdefghij0123456789_ is cancelled, while a 30-character line containing spaces
            // passes.
            if (e.getLine(i).matches("^[a-zA-Z0-9_]*$")) {
                if (e.getLine(i).length() > 20) {
                    // Each failing line cancels again and sends its own message, so one sign can
                    // produce up to four messages.
                    e.setCancelled(true);
                    e.getPlayer().sendMessage("§7[§bAntiPocan§7] §4Hatalı bir tabela oluşturdunuz!");
                }
            } else {
                if (e.getLine(i).length() > 50) {
                    e.setCancelled(true);
                    e.getPlayer().sendMessage("§7[§bAntiPocan§7] §4Hatalı bir tabela oluşturdunuz!");
                }
            }
        }
    }

    /**
     * ignoreCancelled is false, so this handler also runs for edits that another handler has
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onBookEdit(PlayerEditBookEvent e) {

        // Any enchantment on the new book meta cancels the edit. removeEnchant is then called for
        // each key on the meta returned by getNewBookMeta.
        if (e.getNewBookMeta().getEnchants().size() != 0) {
            e.setCancelled(true);
            for (Enchantment ench : e.getNewBookMeta().getEnchants().keySet()) {
                e.getNewBookMeta().removeEnchant(ench);
            }
        }

    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onDamage(EntityDamageByEntityEvent e) {

        // When a player hits with an enchanted book and quill, the damage is cancelled and the
        // held item's enchantments are removed.
        if (e.getDamager() instanceof Player) {
            if (((Player) e.getDamager()).getItemInHand().getType() == Material.BOOK_AND_QUILL) {
                if (((Player) e.getDamager()).getItemInHand().getEnchantments().size() != 0) {
                    e.setCancelled(true);
                    for (Enchantment ench : ((Player) e.getDamager()).getItemInHand().getEnchantments().keySet()) {
                        ((Player) e.getDamager()).getItemInHand().removeEnchantment(ench);
                    }
                }
            }
        }

    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onToolChange(PlayerItemHeldEvent e) {
        // getItemInHand is read when the event fires. If it returns an enchanted book and quill,
        // the slot change is cancelled and the enchantments are stripped.
        if (e.getPlayer().getItemInHand().getType() == Material.BOOK_AND_QUILL) {
            if (e.getPlayer().getItemInHand().getEnchantments().size() != 0) {
                e.setCancelled(true);
                for (Enchantment ench : e.getPlayer().getItemInHand().getEnchantments().keySet()) {
                    e.getPlayer().getItemInHand().removeEnchantment(ench);
                }
            }
        }

    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent e) {
        // Unlike onInvClick, this handler looks at the clicker's held item rather than the clicked
        // slot. It strips that item's enchantments without cancelling the click.
        if (e.getWhoClicked() instanceof Player) {
            if (((Player) e.getWhoClicked()).getItemInHand().getType() == Material.BOOK_AND_QUILL) {
                if (((Player) e.getWhoClicked()).getItemInHand().getEnchantments().size() != 0) {
                    for (Enchantment ench : ((Player) e.getWhoClicked()).getItemInHand().getEnchantments().keySet()) {
                        ((Player) e.getWhoClicked()).getItemInHand().removeEnchantment(ench);
                    }
                }
            }
        }

    }


    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void ProClientOnCrashMethodA(BlockPlaceEvent e) {
        // The three branches are chained with else-if, so one event yields at most one kick and
        // one alert. The alert names the material that matched.
        if (e.getBlock().getType() == Material.APPLE) {
            e.setCancelled(true);
            kick(e.getPlayer(), "§c§lÇok zekisin ama§f§l, §a§lcrash clientleri bize işlemez§4§l!");
            alertOps(e.getPlayer().getName() + " Sunucuya crash atmaya çalıştı ve başarısız oldu! [Method A(pple)] (" + e.getBlock().getType().toString() + ")");
        } else if (e.getBlockPlaced().getType() == Material.APPLE) {
            e.setCancelled(true);
            kick(e.getPlayer(), "§c§lÇok zekisin ama§f§l, §a§lcrash clientleri bize işlemez§4§l!");
            alertOps(e.getPlayer().getName() + " Sunucuya crash atmaya çalıştı ve başarısız oldu! [Method A(pple)] (" + e.getBlockPlaced().getType().toString() + ")");
        } else if (e.getItemInHand().getType() == Material.APPLE) {
            e.setCancelled(true);
            kick(e.getPlayer(), "§c§lÇok zekisin ama§f§l, §a§lcrash clientleri bize işlemez§4§l!");
            alertOps(e.getPlayer().getName() + " Sunucuya crash atmaya çalıştı ve başarısız oldu! [Method A(pple)] (" + e.getItemInHand().getType().toString() + ")");
        }
    }

    private void initPrevents() {
        new Packets();
        new Checks();
    }

    /**
     * Prefixes the reason with the plugin tag. Packets schedules calls to this method on the main
     * thread.
     */
    public static void kick(Player pl, String msg) {
        pl.kickPlayer("§e[§aAntiPocan§e] §8§l» " + msg);
    }

    public static void alertOps(String msg) {
        // Skip the same message if it was already sent within the last second
        if (lastMsg.equals(msg)) {
            // Example: the same text at 0 ms and at 400 ms is sent once. A third copy at 1000 ms
            // is sent, because the gap from the last sent copy is no longer below 1000. Any
            // different text in between resets the check.
            if ((System.currentTimeMillis() - lastMsgTime) < 1000) {
                return;
            }
        }
        lastMsg = msg;
        lastMsgTime = System.currentTimeMillis();
        // The message goes to the server log at severe level, then to every online operator
        // through send.
        antiCrash.getLogger().severe("§e[§aAntiPocan§e] §8§l» " + msg);
        for (Player pl : Bukkit.getOnlinePlayers()) {
            if (pl.isOp()) {
                send(pl, msg);
            }
        }
    }
    
    /**
     * Prefixes a message with the plugin tag. It is used for operator alerts and for the warnings
     * Checks sends to a moving player.
     */
    public static void send(Player pl, String msg){
        pl.sendMessage("§e[§aAntiPocan§e] §8§l» " + msg);
    }

}
