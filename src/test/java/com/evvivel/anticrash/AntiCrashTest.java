/*
 * Starts the plugin in a StandInServer that prints into a buffer, plays typed player actions and
 * client packets through it, and compares the printed lines with text built from WARN, KICK and
 * alert. load runs before each test: it clears AntiCrash's static lastMsg and lastMsgTime and
 * joins op alice and plain bob. Within a test, state carries across play calls, such as position
 * baselines, payload times and the offline flag a kick sets.
 */
package com.evvivel.anticrash;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class AntiCrashTest {

    /**
     * Start of bob's warning; each check appends its own ending.
     */
    private static final String WARN = "to bob: §7[§bAntiPocan§7] §4Hatalı bir ";
    private static final String KICK = "kick bob: §e[§aAntiPocan§e] §8§l» §c§lÇok zekisin ama§f§l, §a§lcrash clientleri bize işlemez§4§l!\n";
    private static final String ALERT = "§e[§aAntiPocan§e] §8§l» ";

    /**
     * play empties it first, so each call returns only its own output.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private StandInServer server;
    private StandInServer.StandInPlayer bob;

    @BeforeEach
    void load() throws Exception {
        // These statics outlive a test; they are cleared so an earlier test's alert can't count as
        // a repeat.
        AntiCrash.lastMsg = "";
        AntiCrash.lastMsgTime = 0;
        server = new StandInServer(new PrintStream(bytes, true, "UTF-8"));
        server.load();
        // Only alice is op, so only she receives alert copies.
        server.join("alice", true);
        bob = server.join("bob", false);
    }

    /** Plays the lines through the stand-in server and gives what they printed. */
    private String play(String... lines) {
        bytes.reset();
        for (String line : lines) {
            server.play(line);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** What an op alert prints: the log line, then the copy sent to the op alice. */
    private static String alert(String s) {
        return "log SEVERE: " + ALERT + s + "\nto alice: " + ALERT + s + "\n";
    }

    @Test
    void chatAndCommandWithTheCombiningMarkAreCancelled() {
        // U+0307 is a combining dot above; the same text without it passes, so the mark alone
        // cancels.
        assertEquals(WARN + "mesaj yazdınız!\ncancelled\nallowed\n", play("chat bob hi\u0307", "chat bob hi"));
        assertEquals(WARN + "komut yazdınız!\ncancelled\nallowed\n", play("command bob /spawn\u0307", "command bob /spawn"));
    }

    @Test
    void anvilResultSlotIsChecked() {
        // Slot 2 is the result slot; play prints the clicked item before the outcome.
        assertEquals(WARN + "isim girdiniz!\nitem: STONE[]\ncancelled\n", play("anvil bob 2 STONE a\u0307"));
        // An enchanted writable book there is cancelled silently, with its enchantments emptied.
        assertEquals("item: BOOK_AND_QUILL[]\ncancelled\n", play("anvil bob 2 BOOK_AND_QUILL+DURABILITY book"));
        // Slot 0 is no result slot, so nothing is checked or stripped.
        assertEquals("item: BOOK_AND_QUILL[DURABILITY]\nallowed\n", play("anvil bob 0 BOOK_AND_QUILL+DURABILITY a\u0307"));
    }

    @Test
    void signLinesOverTheirLimitsAreRefused() {
        // plain is 20 characters and spaced is 50 with its 25 spaces; line one passes at 20 and
        // fails at 21, and line two passes at 50 and fails at 51.
        String plain = "aaaaaaaaaaaaaaaaaaaa";
        String spaced = "a a a a a a a a a a a a a a a a a a a a a a a a a ";
        assertEquals("allowed\n", play("sign bob " + plain + "|" + spaced + "||"));
        assertEquals(WARN + "tabela oluşturdunuz!\ncancelled\n", play("sign bob " + plain + "_|x"));
        assertEquals(WARN + "tabela oluşturdunuz!\ncancelled\n", play("sign bob x|" + spaced + "b"));
    }

    @Test
    void enchantedWritableBooksAreRefusedAndStripped() {
        // Only an edit whose new book meta is enchanted is cancelled.
        assertEquals("cancelled\nallowed\n", play("edit bob DURABILITY", "edit bob"));
        assertEquals("item: BOOK_AND_QUILL[]\ncancelled\n", play("hold bob BOOK_AND_QUILL+DURABILITY"));
        // hit and click take no item, so the enchanted book goes into bob's hand directly.
        bob.hand = new ItemStack(Material.BOOK_AND_QUILL, new Enchantment() { }, null);
        assertEquals("item: BOOK_AND_QUILL[]\ncancelled\n", play("hit bob"));
        bob.hand = new ItemStack(Material.BOOK_AND_QUILL, new Enchantment() { }, null);
        // A click strips the book too but is allowed.
        assertEquals("item: BOOK_AND_QUILL[]\nallowed\n", play("click bob"));
    }

    @Test
    void placingAnAppleKicksAndAlertsOps() {
        assertEquals("allowed\n", play("place bob STONE"));
        String s = "bob Sunucuya crash atmaya çalıştı ve başarısız oldu! [Method A(pple)] ";
        assertEquals(KICK + alert(s + "(APPLE)") + "cancelled\n", play("place bob APPLE"));
        // the held item is checked too; its alert is the same text within a second, so it is dropped
        assertEquals(KICK + "cancelled\n", play("place bob STONE APPLE"));
    }

    @Test
    void aFallEndingInARiseIsPulledBack() {
        String stop = "to bob: " + ALERT + "DUR! - Illegal hareket tespit edildi.\n";
        // A level move after the fall only warns; a rise from 60 to 61 after a fall warns twice
        // and teleports bob back to the from height 60.0, while the move itself is allowed.
        assertEquals("allowed\nallowed\n" + stop + "allowed\n", play("move bob 64 64 0", "move bob 64 60 -1", "move bob 60 60 0"));
        assertEquals("allowed\n" + stop + "to bob: " + ALERT + "DUR! - Illegal hareket tespit edildi @ Geriye atıldın!\nteleport bob to y=60.0\nallowed\n",
                play("move bob 64 60 -1", "move bob 60 61 0"));
    }

    @Test
    void positionStepsOfNineAreCancelled() {
        // 73.01 is 9.01 above the 64 baseline and passes; 73 is exactly 9 above it; 82 becomes the
        // baseline and 91 is 9 above that.
        String y = alert("§c Cancelled a Position packet because y - last_y == 9.0D .") + "cancelled\n";
        // the first packet is the baseline; after a match it is dropped and the next one takes its
        // place (the second alert, the same text within a second, is not sent again)
        assertEquals("allowed\nallowed\n" + y + "allowed\ncancelled\n", play("pos alice 0 64 0", "pos alice 0 73.01 0", "pos alice 0 73 0", "pos alice 0 82 0", "pos alice 0 91 0"));
        // bob's first packet, at z 5, passes, so alice's packets are no baseline for him; 14 is 9
        // above it.
        assertEquals("allowed\n" + alert("§c Cancelled a Position Look packet because z - last_z == 9.0D .") + "cancelled\n",
                play("poslook bob 0 64 5", "poslook bob 0 64 14"));
    }

    @Test
    void invalidPositionsAreCancelledOrKicked() {
        // the kick waits for the main thread, so the alert sent from the network thread comes first
        String kick = alert("§cbob Sunucuya crash atmaya çalıştı ve başarısız oldu! [Method Position] (POSITION)") + KICK + "cancelled\n";
        assertEquals(kick, play("pos bob 0 NaN 0"));
        // The kick left bob offline, so he joins again under the same name.
        server.join("bob", false);
        assertEquals(kick.replace("(POSITION)", "(POSITION_LOOK)"), play("poslook bob 0 -1.7976931348623157E308 0"));
        // Offline after the second kick, bob's normal packet is cancelled with an alert, not a
        // kick.
        assertEquals(alert("§c Cancelled a Position packet because e.getPlayer().isOnline() == false.") + "cancelled\n", play("pos bob 0 64 0"));
    }

    @Test
    void opAlertsRepeatedWithinASecondAreDropped() {
        String missing = alert("§c Cancelled a Position packet because z == null.") + "cancelled\n";
        // The repeated packet is cancelled without an alert; the Position Look alert has other
        // text, so it is sent.
        assertEquals(missing + "cancelled\n" + alert("§c Cancelled a Position Look packet because z == null.") + "cancelled\n",
                play("pos alice 0 64", "pos alice 0 64", "poslook alice 0 64"));
    }

    @Test
    void repeatedBookPayloadsFromOnePlayerKick() throws InterruptedException {
        assertEquals("allowed\n", play("payload bob MC|Brand"));
        // a book payload a second or more after the player's own previous payload is no repeat
        Thread.sleep(1100);
        // alice's payload does not count for bob, and MC|BSign right after MC|BEdit passes.
        assertEquals("allowed\nallowed\nallowed\n", play("payload bob MC|BEdit", "payload alice MC|Brand", "payload bob MC|BSign"));
        // The next MC|BEdit from bob kicks.
        assertEquals(alert("§cbob Sunucuya crash atmaya çalıştı ve başarısız oldu! [Method Book] (CUSTOM_PAYLOAD)") + KICK + "cancelled\n",
                play("payload bob MC|BEdit"));
    }
}
