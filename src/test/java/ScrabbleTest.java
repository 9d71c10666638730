/*
 * Runs each test against a separate server process on a free loopback port, then drives real Main
 * clients as a user would: it types names, clicks buttons and dispatches mouse presses and
 * releases on the Swing event thread. Each test checks the result in three ways: through client
 * fields (gpw, gww, board, gameId), through the private playStatus text, and through raw requests
 * sent with Board.sendMessageToServer. Setup starts the server and waits for it before any client
 * exists. Teardown kills the server and disposes every window, so window lookups in the next test
 * only see its own windows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Real clients (Main, its Board and windows) against the stand-in server from
// stubs/, started on a free loopback port for each test. Surefire runs this in
// target/test-run, where the clients write .spd.cfg.
class ScrabbleTest {
    /**
     * Relative to the working directory. It is deleted once the server is up, so each test's first
     * client starts unregistered unless the test writes the file itself.
     */
    private final Path config = Path.of(".spd.cfg");
    private Process server;

    @BeforeEach
    void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the
        // server process can bind that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A second JVM from the same installation runs the file named by the stub.server property,
        // with the port as its only argument. inheritIO puts the server's output in the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                System.getProperty("stub.server"), String.valueOf(port)).inheritIO().start();
        // Set before any client is created in the test, so Main, built later in start(), can find
        // this server.
        System.setProperty("scrabble.host", "localhost");
        System.setProperty("scrabble.port", String.valueOf(port));
        // The Socket constructor throws until the server listens; waitFor swallows that and
        // retries every 50 ms for up to 10 s.
        waitFor(() -> {
            new Socket("localhost", port).close();
            return true;
        });
        Files.deleteIfExists(config);
    }

    @AfterEach
    void stopServer() throws Exception {
        server.destroy();
        // Window.getWindows lists windows from earlier tests too, so leaving them open would let
        // window() or dialog() find stale ones.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    @Test
    void firstRunRegistersTheNameAndOpensTheGamesWindow() throws Exception {
        Main main = start();
        // An empty name is refused: no Games window opens and nothing is saved.
        name("");
        assertNull(main.gpw);
        assertFalse(Files.exists(config));
        name("Alice");
        assertTrue(main.gpw.isShowing());
        // The file holds two lines, the player id and then the name.
        assertEquals(List.of(main.playerId, "Alice"), Files.readAllLines(config));
        // The reply ends with the body after the blank line: the name, then a score of 0.
        assertTrue(ask(main, "Get-Player-Info", null, main.playerId).endsWith("\n\nAlice\n0\n"));
    }

    @Test
    void savedPlayerReconnectsStraightToTheGamesWindow() throws Exception {
        // A saved id and name make start() reuse them without asking for a name.
        Files.write(config, List.of("SAVEDPLAYERID", "Bob"));
        Main main = start();
        assertEquals("SAVEDPLAYERID", main.playerId);
        assertTrue(main.gpw.isShowing());
        assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof PlayerNameWindow && w.isShowing()));
        assertTrue(ask(main, "Get-Player-Info", null, "SAVEDPLAYERID").endsWith("\n\nBob\n0\n"));
    }

    @Test
    void gamesListFollowsTheServer() throws Exception {
        Main watcher = start();
        create(client("Bob"), "Bobs game", false);
        // A user takes longer than the list's half-second refresh, here to give a name
        Thread.sleep(600);
        name("Alice");
        // Entries read as "name (members / 4)".
        assertEquals(List.of("Bobs game (1 / 4)"), listed(watcher));
        // and here to look at a list that has not changed
        Thread.sleep(600);
        create(client("Carol"), "Carols game", false);
        // The list updates only on its next refresh, so this polls rather than asserting once.
        waitFor(() -> listed(watcher).equals(List.of("Bobs game (1 / 4)", "Carols game (1 / 4)")));
        join(client("Dave"), "Bobs game (1 / 4)");
        waitFor(() -> listed(watcher).equals(List.of("Bobs game (2 / 4)", "Carols game (1 / 4)")));
    }

    @Test
    void createPublicAndPrivateGames() throws Exception {
        Main alice = client("Alice");
        // An empty game name creates nothing: there is no game id and the Games window stays open.
        create(alice, "", false);
        assertNull(alice.gameId);
        assertNotNull(alice.gpw);
        create(alice, "Public", false);
        assertNull(alice.gpw);
        assertTrue(alice.gww.isShowing());
        // The body is the game name and its member count, 1 for the creator.
        assertTrue(ask(alice, "Get-Game-Name", alice.gameId, null).endsWith("\n\nPublic\n1\n"));
        Main bob = client("Bob");
        create(bob, "Private", true);
        // Bob's game is private, so a join is only queued as a request (204); Alice's public game
        // admits Bob at once (200).
        assertTrue(ask(alice, "Join-Game", bob.gameId, null).startsWith("HTTP/1.1 204"));
        assertTrue(ask(bob, "Join-Game", alice.gameId, null).startsWith("HTTP/1.1 200"));

        // With the server gone, Create leaves the player in the Games window
        Main carol = client("Carol");
        server.destroy();
        // Waiting for the process to end makes sure Create really finds no server.
        server.waitFor();
        create(carol, "Offline", false);
        assertNull(carol.gameId);
        assertNotNull(carol.gpw);
    }

    @Test
    void joinPublicGameAndWaitForPlayers() throws Exception {
        Main admin = client("Alice");
        create(admin, "Game", false);
        // With only the admin in the game, Start is disabled.
        assertFalse(waitFor(() -> find(admin.gww, JButton.class, "Start game")).isEnabled());
        Main joiner = client("Bob");
        join(joiner, "Game (1 / 4)");
        assertEquals(admin.gameId, joiner.gameId);
        // "Players" is the heading label; names follow in join order.
        waitFor(() -> labels(joiner.gww).equals(List.of("Players", "Alice", "Bob")));
        waitFor(() -> labels(admin.gww).equals(List.of("Players", "Alice", "Bob"))
                && find(admin.gww, JButton.class, "Start game").isEnabled());
        assertFalse(find(joiner.gww, JButton.class, "Start game").isEnabled());
    }

    @Test
    void privateGameRequestIsAcceptedOrDeclinedByTheAdmin() throws Exception {
        Main admin = client("Alice");
        create(admin, "Private", true);
        Main accepted = client("Bob");
        join(accepted, "Private (1 / 4)");
        // The joiner sees the request-sent window while the admin gets the request.
        assertTrue(window(RequestSentWindow.class).isShowing());
        RequestWindow request = window(RequestWindow.class);
        assertEquals(List.of("Bob wants to join the game."), labels(request));
        click(request, "Accept");
        waitFor(() -> accepted.gww != null && admin.gameId.equals(accepted.gameId));
        waitFor(() -> labels(admin.gww).equals(List.of("Players", "Alice", "Bob")));

        Main declined = client("Carol");
        // The count is 2 because Bob was accepted.
        join(declined, "Private (2 / 4)");
        click(window(RequestWindow.class), "Decline");
        waitFor(() -> dialog("Request denied"));
        assertNull(declined.gameId);
        assertNull(declined.gww);
    }

    @Test
    void startingGivesEachPlayerTilesTheTurnBoardAndScores() throws Exception {
        Main[] players = startedGame();
        for (Main main : players) {
            // Waits until both players are known and every rack slot holds one letter.
            waitFor(() -> main.board.players.length == 2 && "Bob".equals(main.board.players[1].name)
                    && Arrays.stream(main.board.playerLetters).allMatch(l -> l != null && l.length() == 1));
            assertEquals("Alice", main.board.players[0].name);
            assertEquals(0, main.board.players[0].score + main.board.players[1].score);
            // The admin, who started the game, moves first on both boards.
            assertEquals(players[0].playerId, main.board.currTurn);
            // Every square starts as the empty string.
            assertTrue(Arrays.stream(main.board.lettersPlayed).flatMap(Arrays::stream).allMatch(""::equals));
        }
        assertEquals("Your move", status(players[0].board));
        waitFor(() -> status(players[1].board).equals("Opponent's move"));
        // Not his move: his drag leaves his rack and the board as they are
        drag(players[1], rack(players[1], 0), square(players[1], 7, 7));
        assertEquals("", players[1].board.lettersPlayed[7][7]);
        assertTrue(Arrays.stream(players[1].board.playerLetters).allMatch(l -> l.length() == 1));
    }

    @Test
    void placingTilesSetsThePlayStatus() throws Exception {
        // withLetters replaces the drawn rack, so the words below are fixed.
        Main main = withLetters(startedGame()[0], "C", "A", "T", "X", "E", "E", "E");
        // (6,6) is next to the centre (7,7), so the first word misses it.
        drag(main, rack(main, 0), square(main, 6, 6));
        assertEquals("Word must occupy centre square", status(main.board));
        // Dragging the tile back to slot 0 restores the rack and empties the square.
        drag(main, square(main, 6, 6), rack(main, 0));
        assertEquals("C", main.board.playerLetters[0]);
        assertEquals("", main.board.lettersPlayed[6][6]);
        assertEquals("Your move", status(main.board));
        // Dropped on the scores above the board, it goes back to the rack
        drag(main, rack(main, 0), square(main, 7, -1));
        assertEquals("C", main.board.playerLetters[0]);
        // No tile stays held after the drop.
        assertNull(main.board.dragTile);

        // C at (7,7), A at (8,7), T at (8,8) leaves T off the row.
        drag(main, rack(main, 0), square(main, 7, 7));
        drag(main, rack(main, 1), square(main, 8, 7));
        drag(main, rack(main, 2), square(main, 8, 8));
        assertEquals("Tiles must be in a straight line", status(main.board));
        // T moved to (10,7) leaves (9,7) empty between A and T.
        drag(main, square(main, 8, 8), square(main, 10, 7));
        assertEquals("Tiles must be arranged without gaps", status(main.board));
        drag(main, square(main, 10, 7), square(main, 9, 7));
        // With standard tile values C3 + A1 + T1 = 5, so the centre square adds nothing here.
        assertEquals("CAT is a valid word [5 points]", status(main.board));
        drag(main, rack(main, 3), square(main, 10, 7));
        assertEquals("CATX is not a valid word", status(main.board));
    }

    @Test
    void blankTileTakesTheChosenLetterAndScoresNothing() throws Exception {
        Main main = withLetters(startedGame()[0], " ", "T", "E", "E", "E", "E", "E");
        drag(main, rack(main, 0), square(main, 7, 7));
        // Dropping the blank opens the letter chooser; closing it without a choice puts the blank
        // back on the rack.
        BlankTileWindow closed = main.btw;
        onEdt(() -> {
            closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        assertNull(main.btw);
        assertEquals(" ", main.board.playerLetters[0]);
        assertEquals("", main.board.lettersPlayed[7][7]);

        drag(main, rack(main, 0), square(main, 7, 7));
        click(main.btw, "A");
        drag(main, rack(main, 1), square(main, 8, 7));
        // The chosen letter is stored in lower case. It scores 0, so AT is worth only T's 1 point.
        assertEquals("a", main.board.lettersPlayed[7][7]);
        assertEquals("AT is a valid word [1 points]", status(main.board));
    }

    @Test
    void playingAWordScoresItAndPassesTheTurn() throws Exception {
        Main[] players = startedGame();
        Main alice = players[0], bob = players[1];
        withLetters(alice, "H", "O", "U", "S", "E", "E", "E");
        for (int i = 0; i < 5; i++) {
            drag(alice, rack(alice, i), square(alice, 7 + i, 7));
        }
        // The E is on a double letter square
        assertEquals("HOUSE is a valid word [9 points]", status(alice.board));
        play(alice);
        // After the play, the rack is refilled to single letters.
        assertTrue(Arrays.stream(alice.board.playerLetters).allMatch(l -> l.length() == 1));
        assertEquals(bob.playerId, alice.board.currTurn);
        waitFor(() -> bob.playerId.equals(bob.board.currTurn) && bob.board.players[0].score == 9
                && "HOUSE".equals(word(bob, 7, 7, 5)) && status(bob.board).equals("Your move"));
        waitFor(() -> alice.board.players[0].score == 9 && status(alice.board).equals("Opponent's move"));
        // Alice's double letter square under the E is not counted again for Bob
        drag(withLetters(bob, "M"), rack(bob, 0), square(bob, 11, 6));
        assertEquals("ME is a valid word [4 points]", status(bob.board));

        // Bob leaves on his turn: the turn comes back to Alice, now alone
        ServerRequest leave = new ServerRequest();
        leave.fromId = bob.playerId;
        leave.gameId = bob.gameId;
        leave.method = "Disconnect";
        // Bob's own Board sends the Disconnect, as if his client left.
        bob.board.sendMessageToServer(leave.toSendable(), false);
        waitFor(() -> alice.playerId.equals(alice.board.currTurn));
        PlayerDetails[] before = alice.board.players;
        // Waits for a new players array, not a change inside the old one.
        waitFor(() -> alice.board.players != before && alice.board.players.length == 1);
        // The word list is already loaded, so setting the slot directly is enough.
        alice.board.playerLetters[0] = "S";
        drag(alice, rack(alice, 0), square(alice, 12, 7));
        // The double letter square under the E is not counted again
        assertEquals("HOUSES is a valid word [9 points]", status(alice.board));
        // A snapshot of the server board, to show that the refused play changes nothing there.
        String letters = ask(alice, "Get-Letters", alice.gameId, null);
        play(alice);
        Dialog warning = waitFor(() -> dialog("Insufficient players"));
        assertEquals(letters, ask(alice, "Get-Letters", alice.gameId, null));
        // Once the warning is closed, playing again is checked again
        onEdt(() -> {
            warning.dispatchEvent(new WindowEvent(warning, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // Closing the warning removes it, so a second play can show it again.
        assertNull(dialog("Insufficient players"));
        play(alice);
        waitFor(() -> dialog("Insufficient players"));
    }

    @Test
    void premiumSquaresAndTheWordsAroundEachPlacedTile() throws Exception {
        // A word list longer than the one the client was sized for is read to its end
        Path list = Path.of("words.txt");
        List<String> words = new ArrayList<>(Collections.nCopies(370103, "-"));
        words.addAll(List.of("absolute", "as", "cats"));
        Files.write(list, words);
        String wordList = System.getProperty("scrabble.wordlist");
        // The property points at this file only while start() runs, then is restored for later
        // clients.
        System.setProperty("scrabble.wordlist", list.toUri().toString());
        Board board = start().board;
        System.setProperty("scrabble.wordlist", wordList);
        waitFor(() -> board.wordIsValid("absolute"));
        // From the triple word square to the centre, over a double letter square
        assertEquals("ABSOLUTE is a valid word [33 points]", place(board, 0, 7, false, "ABSOLUTE"));

        // Board state is set by hand from here, bypassing the rack and the mouse.
        clear(board);
        board.lettersPlayed[7][7] = "C";
        board.lettersPlayed[8][7] = "A";
        board.lettersPlayed[9][7] = "T";
        // A lone A at (0,0) does not touch CAT.
        assertEquals("New tiles must touch existing tiles", place(board, 0, 0, false, "A"));
        board.lettersPlayed[0][0] = "";
        // Removing the A and resetting the placed tiles stops it from counting in the next move.
        board.playerTiles = new Point[0];
        // AS down, and its S makes CATS across: both words count
        assertEquals("Valid move [8 points]", place(board, 10, 6, true, "AS"));
    }

    // Helpers: drive the clients as a user does

    Main start() throws Exception {
        // The client is built, shown and asked for a name on the event thread, as Swing requires.
        return onEdt(() -> {
            Main main = new Main();
            main.setVisible(true);
            main.promptForName();
            return main;
        });
    }

    void name(String name) throws Exception {
        // The last showing name window, waited for up to 10 s.
        PlayerNameWindow window = window(PlayerNameWindow.class);
        find(window, JTextField.class, null).setText(name);
        click(window, "OK");
    }

    Main client(String name) throws Exception {
        // Without a saved config, every client registers as a new player.
        Files.deleteIfExists(config);
        Main main = start();
        name(name);
        return main;
    }

    void create(Main main, String name, boolean isPrivate) throws Exception {
        click(main.gpw, "Create game");
        Dialog dialog = waitFor(() -> dialog("Create game"));
        find(dialog, JTextField.class, null).setText(name);
        find(dialog, JCheckBox.class, "Private game").setSelected(isPrivate);
        click(dialog, "Create");
    }

    void join(Main main, String game) throws Exception {
        // Joining waits for the game to appear, because the list refreshes only periodically.
        waitFor(() -> listed(main).contains(game));
        // Selecting and clicking run in one event-thread task, so no other event-thread work runs
        // between them.
        onEdt(() -> {
            find(main.gpw, JList.class, null).setSelectedIndex(listed(main).indexOf(game));
            find(main.gpw, JButton.class, "Join game").doClick();
            return null;
        });
    }

    Main[] startedGame() throws Exception {
        Main admin = client("Alice");
        create(admin, "Game", false);
        Main other = client("Bob");
        join(other, "Game (1 / 4)");
        // Returns the button once it is enabled; null makes waitFor keep polling.
        JButton start = waitFor(() -> {
            JButton button = find(admin.gww, JButton.class, "Start game");
            return button.isEnabled() ? button : null;
        });
        onEdt(() -> {
            start.doClick();
            return null;
        });
        // The game counts as started once the joiner's board knows whose turn it is.
        waitFor(() -> other.board.currTurn != null);
        return new Main[] {admin, other};
    }

    // Gives the player these tiles, once the word list is read
    static Main withLetters(Main main, String... letters) throws Exception {
        // wordIsValid("a") turns true only once the word list is loaded; before that, later checks
        // would fail.
        waitFor(() -> main.board.wordIsValid("a"));
        main.board.playerLetters = letters;
        return main;
    }

    static Point rack(Main main, int slot) {
        // Slot i is centred at (i + 0.5) × width / 7; for a 700-wide window, slot 0 is at x 50 and
        // slot 6 at 650. y is half the rack height above the bottom.
        return new Point((int) ((slot + 0.5) * main.getWidth() / 7), main.getHeight() - main.board.lettersHeight / 2);
    }

    static Point square(Main main, int x, int y) {
        Board board = main.board;
        // The frame height minus the content pane height covers the decorations. Adding
        // scoresHeight skips the scores strip, so y = -1 lands in that strip.
        int top = main.getHeight() - main.getContentPane().getHeight() + board.scoresHeight;
        // This is the centre of square (x, y); with tileSize 40 and boardOffset 0, x = 7 gives 10
        // + 280 + 20 = 310.
        return new Point(board.boardOffset + 10 + x * board.tileSize + board.tileSize / 2,
                top + y * board.tileSize + board.tileSize / 2);
    }

    static void drag(Main main, Point from, Point to) throws Exception {
        onEdt(() -> {
            // Only a press and a release are sent, with no drag events in between, both in Main's
            // own coordinates.
            main.dispatchEvent(new MouseEvent(main, MouseEvent.MOUSE_PRESSED, 0, 0, from.x, from.y, 1, false, 1));
            main.dispatchEvent(new MouseEvent(main, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false, 1));
            return null;
        });
    }

    // Clicks the "Play word" button
    static void play(Main main) throws Exception {
        // A press and release at one point: 10 px from the right edge and 5 px below the top of
        // the rack strip.
        Point button = new Point(main.getWidth() - 10, main.getHeight() - main.board.lettersHeight + 5);
        drag(main, button, button);
    }

    /**
     * Writes each letter into lettersPlayed and records its square in playerTiles, as if it had
     * been dropped, then recomputes the status. down advances y, otherwise x.
     */
    static String place(Board board, int x, int y, boolean down, String letters) throws Exception {
        for (int i = 0; i < letters.length(); i++) {
            Point tile = down ? new Point(x, y + i) : new Point(x + i, y);
            board.lettersPlayed[tile.x][tile.y] = letters.substring(i, i + 1);
            board.playerTiles = Arrays.copyOf(board.playerTiles, board.playerTiles.length + 1);
            board.playerTiles[board.playerTiles.length - 1] = tile;
        }
        board.updPlayStatus();
        return status(board);
    }

    static void clear(Board board) {
        board.playerTiles = new Point[0];
        for (String[] column : board.lettersPlayed) {
            Arrays.fill(column, "");
        }
    }

    static String status(Board board) throws Exception {
        // playStatus is private, so it is read through reflection.
        Field field = Board.class.getDeclaredField("playStatus");
        field.setAccessible(true);
        return (String) field.get(board);
    }

    static String word(Main main, int x, int y, int length) {
        String word = "";
        for (int i = 0; i < length; i++) {
            // The board is indexed [x][y], so this reads across row y.
            word += main.board.lettersPlayed[x + i][y];
        }
        return word;
    }

    static String ask(Main main, String method, String gameId, String content) {
        ServerRequest request = new ServerRequest();
        request.fromId = main.playerId;
        request.method = method;
        request.gameId = gameId;
        request.content = content;
        // The true flag gets the reply text, which callers check for the status line and the body.
        return main.board.sendMessageToServer(request.toSendable(), true);
    }

    static List<String> listed(Main main) {
        JList<?> list = find(main.gpw, JList.class, null);
        List<String> games = new ArrayList<>();
        // The null guard covers a gpw that has no JList yet. A null gpw throws instead, which
        // waitFor treats as not ready.
        for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
            games.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return games;
    }

    static List<String> labels(Container root) {
        List<String> texts = new ArrayList<>();
        // Depth-first, so labels come out in container order.
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText());
            } else if (c instanceof Container) {
                texts.addAll(labels((Container) c));
            }
        }
        return texts;
    }

    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            // A null text matches any component of the type; otherwise only a button or label with
            // exactly that text matches.
            if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
                    || c instanceof JLabel && text.equals(((JLabel) c).getText()))) {
                // The first match in depth-first order wins.
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(Container root, String text) throws Exception {
        // Waits up to 10 s for the button to exist before clicking.
        JButton button = waitFor(() -> find(root, JButton.class, text));
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    static <T extends Window> T window(Class<T> type) throws Exception {
        return waitFor(() -> {
            T last = null;
            for (Window w : Window.getWindows()) {
                // Keeps the last showing window of the type in Window.getWindows, so with several
                // open the later-listed one wins. null means none yet, and waitFor retries.
                last = type.isInstance(w) && w.isShowing() ? type.cast(w) : last;
            }
            return last;
        });
    }

    /**
     * Unlike window(), this does not wait; it gives null at once when no showing dialog has the
     * title.
     */
    static Dialog dialog(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                return (Dialog) w;
            }
        }
        return null;
    }

    static <T> T onEdt(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        // get blocks until the task has run on the event thread and rethrows its failure wrapped.
        // Calling this from the event thread itself would block forever.
        SwingUtilities.invokeLater(task);
        return task.get();
    }

    // Polls until the condition gives a value other than null or false
    static <T> T waitFor(Callable<T> condition) throws Exception {
        // The 10 s deadline is polled every 50 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            try {
                T value = condition.call();
                // Boolean conditions count as met only when true; other types count when they are
                // not null.
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception | Error e) {
                // Not there yet
            }
            Thread.sleep(50);
        }
        // fail throws, so the return after it is never reached.
        fail("Timed out");
        return null;
    }
}
