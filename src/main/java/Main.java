/*
 * Hosts the game board in a Swing frame and connects the player to a game server. The player's id
 * and name come from a config file or a name prompt, then the player picks a game from a list
 * fetched from the server and either joins it or asks its admin for entry. Mouse presses, drags
 * and releases move tiles between the seven-slot rack and the 15x15 grid. Background
 * java.util.Timer tasks poll the server every 500 ms: one refreshes the game list, others wait for
 * a request's answer, for the game to start, and then for turn changes. While any of gpw, btw or
 * gww is non-null, board input is ignored and focus is sent to that window.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Main extends JFrame {

    /**
     * The board receives this frame, and every server message in this class goes through
     * board.sendMessageToServer.
     */
    public Board board = new Board(this);
    /**
     * Stays null until a join succeeds or a request is accepted; windowClosing sends Disconnect
     * only when it is set.
     */
    public String gameId = null;
    public String playerId;

    /**
     * These three windows double as input gates: the mouse listeners act on the board only while
     * all three are null.
     */
    public GamePromptWindow gpw = null;
    public BlankTileWindow btw = null;
    public GameWaitingWindow gww = null;
    /**
     * The list poller replaces this array every 500 ms, and getGameNames builds the prompt's
     * labels from it, so an index passed to joinGame refers to the array as it stands at the
     * moment of the click.
     */
    private GameDetails[] avGames = new GameDetails[0];
    public String playerName = "";
    /**
     * Holds the game id of a pending join request; while it is non-null further joins are refused
     * and the acceptance poller keeps checking.
     */
    public String requestedGame = null;

    public Image icon = null;

    /**
     * initUI sizes and packs the frame and starts the game-list poller; initPlayer then loads any
     * saved identity. The icon is loaded from logo.png beside this class on the classpath.
     */
    public Main() {
        initUI();
        initPlayer();

        URL url = getClass().getResource("logo.png");
        icon = new ImageIcon(url).getImage();
        setIconImage(icon);
    }

    /**
     * Sends Join-Game for the chosen listing. A status line containing 200 means the player joined
     * at once; one containing 204 means the request was passed to the game admin; any other
     * response leaves everything unchanged.
     */
    public void joinGame(int index) {
        if (requestedGame != null) {
            JOptionPane.showMessageDialog(Main.this,
                    "You have already sent a request.", "Request sent",
                    JOptionPane.WARNING_MESSAGE);
        } else {
            ServerRequest sr = new ServerRequest();
            sr.fromId = playerId;
            sr.method = "Join-Game";
            sr.gameId = avGames[index].id;

            String response = board.sendMessageToServer(sr.toSendable(), true);
            // Only the first line of the response is checked, and contains() matches the code
            // anywhere in that line.
            String[] lines = response.split("\n");
            if (lines[0].contains("200")) {
                // Join successful
                gww = new GameWaitingWindow(Main.this);
                gww.setVisible(true);

                // On a separate thread, keep checking to see when the game
                // starts
                new Timer().scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // gww is nulled once the start is seen, so later ticks of this timer do
                        // nothing.
                        if (gww != null) {
                            if (board.checkForStart()) {
                                gww.dispose();
                                gww = null;

                                // These five calls load the rack, the turn, the placed letters,
                                // the members and the player info before the turn poller takes
                                // over.
                                board.pickPlayerLetters();
                                board.getCurrTurn();
                                board.getLettersFromServer();
                                board.getMembers();
                                board.getPlayerInfo();

                                // While another player is on turn this fetches the turn and the
                                // letters; members and player info are refreshed on every tick
                                // regardless.
                                new Timer().scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (!board.currTurn.equals(playerId)) {
                                            board.getCurrTurn();
                                            board.getLettersFromServer();
                                        }

                                        board.getMembers();
                                        board.getPlayerInfo();
                                    }
                                }, 500, 500);
                            } else {
                                board.getMembers();
                                board.getPlayerInfo();

                                // Shows the member data just fetched in the waiting window.
                                gww.upd();
                            }
                        }
                    }
                }, 500, 500);

                // Disposing gpw and setting it to null opens the board-input gate once the game
                // starts and gww is cleared.
                gameId = avGames[index].id;
                gpw.dispose();
                gpw = null;
            } else if (lines[0].contains("204")) {
                // Request successfully sent
                requestedGame = avGames[index].id;

                RequestSentWindow rsw = new RequestSentWindow(Main.this);
                rsw.setVisible(true);

                // On a separate thread, keep watching to see when / if the
                // request is accepted
                new Timer().scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (requestedGame != null) {
                            // The gww == null test keeps a second waiting window from opening. The
                            // denial check runs only when the acceptance branch is not taken.
                            if (board.checkIfAccepted(false) && gww == null) {
                                // Request accepted
                                gameId = requestedGame;
                                // Clearing this makes later ticks of this poller idle.
                                requestedGame = null;
                                rsw.dispose();
                                gpw.dispose();
                                gpw = null;

                                gww = new GameWaitingWindow(Main.this);
                                gww.setVisible(true);

                                // Once again watch for the game to start
                                new Timer().scheduleAtFixedRate(
                                        new TimerTask() {

                                            @Override
                                            public void run() {
                                                if (gww != null) {
                                                    if (board.checkForStart()) {
                                                        gww.dispose();
                                                        gww = null;

                                                        board.pickPlayerLetters();
                                                        board.getCurrTurn();
                                                        board.getLettersFromServer();
                                                        board.getMembers();
                                                        board.getPlayerInfo();

                                                        new Timer()
                                                                .scheduleAtFixedRate(
                                                                        new TimerTask() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (!board.currTurn
                                                                                        .equals(playerId)) {
                                                                                    board.getCurrTurn();
                                                                                    board.getLettersFromServer();
                                                                                }

                                                                                board.getMembers();
                                                                                board.getPlayerInfo();
                                                                            }
                                                                        },
                                                                        500, 500);
                                                    } else {
                                                        board.getMembers();
                                                        board.getPlayerInfo();

                                                        gww.upd();
                                                    }
                                                }
                                            }

                                        }, 500, 500);
                            } else if (board.checkIfAccepted(true)) {
                                // Request denied
                                rsw.dispose();

                                // The dialog is built by hand: a large title on top, an empty
                                // spacer panel in the middle and the reason text at the bottom.
                                JDialog dlg = new JDialog();
                                dlg.setIconImage(icon);
                                dlg.setTitle("Request denied");

                                JPanel panel = new JPanel(new BorderLayout());
                                panel.setBorder(BorderFactory
                                        .createEmptyBorder(10, 10, 10, 10));

                                JLabel unableToJoin = new JLabel(
                                        "Request denied", JLabel.CENTER);
                                unableToJoin.setFont(new Font("SansSerif",
                                        Font.PLAIN, 18));
                                panel.add(unableToJoin, BorderLayout.NORTH);

                                JPanel pnl = new JPanel();
                                pnl.setBorder(BorderFactory.createEmptyBorder(
                                        5, 0, 0, 0));
                                panel.add(pnl, BorderLayout.CENTER);

                                JLabel reason = new JLabel(
                                        "The game admin did not accept your request.");
                                panel.add(reason, BorderLayout.SOUTH);

                                dlg.add(panel);
                                dlg.pack();
                                dlg.setLocationRelativeTo(Main.this);
                                dlg.setVisible(true);

                                // Cleared last; this stops the poller's work and allows a new
                                // request.
                                requestedGame = null;
                            }
                        }
                    }
                }, 500, 500);
            }
        }
    }

    /**
     * An empty name means no usable config was read. PlayerNameWindow calls promptForGame itself
     * after saving, so both paths end at the game list.
     */
    public void promptForName() {
        if (playerName.equals("")) {
            PlayerNameWindow pnw = new PlayerNameWindow(Main.this);
            pnw.setLocationRelativeTo(Main.this);
            pnw.setVisible(true);
        } else {
            promptForGame();
        }
    }

    private void initPlayer() {
        // Try to read the config file
        File file = new File(".spd.cfg");
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));

                // Read the playerId
                playerId = br.readLine();

                // Read the player's name
                playerName = br.readLine();

                // Send a message to the server saying we have reconnected
                ServerRequest sr = new ServerRequest();
                // Re-registers the saved name under the saved id.
                sr.method = "Define-Name";
                sr.fromId = playerId;
                sr.content = playerName;

                board.sendMessageToServer(sr.toSendable(), false);
            } catch (Exception e) {
            }
        }
    }

    // Generates a random string of 16 uppercase letters (or printable ASCII
    // characters if isAlphaNum is false).
    public String generateRS(boolean isAlphaNum) {
        // nextFloat returns a value in [0,1), so each scaled value truncates to an offset from 0
        // up to one less than the range size.
        Random r = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            int c;
            if (isAlphaNum) {
                // With 26 the offset is 0..25, giving 'A' through 'Z'; for example, 0.99 * 26 =
                // 25.74 truncates to 25, giving 'Z'.
                c = 'A' + (int) (r.nextFloat() * 26.0f);
            } else {
                // With 94 the offset is 0..93, giving codes 33 ('!') through 126 ('~').
                c = '!' + (int) (r.nextFloat() * 94.0f);
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * Receives the blank tile's chosen letter. It is stored in lowercase, and mousePressed relies
     * on that to turn the tile back into a blank when it is picked up again.
     */
    public void pickBlank(int x, int y, String s) {
        board.lettersPlayed[x][y] = s.toLowerCase();
        board.playerTiles = Arrays.copyOf(board.playerTiles,
                board.playerTiles.length + 1);
        // Records the square as placed this turn so it can be picked up again and included in the
        // move.
        board.playerTiles[board.playerTiles.length - 1] = new Point(x, y);
        btw.dispose();
        btw = null;
        // Disposing btw and clearing it reopens board input before the play status is
        // re-evaluated.
        board.updPlayStatus();
        board.repaint();
    }

    /**
     * The dragged blank left an empty rack slot ("" marks empty); " " is put back into the first
     * empty slot.
     */
    public void rejectBlank() {
        for (int i = 0; i < board.playerLetters.length; i++) {
            if (board.playerLetters[i].equals("")) {
                board.playerLetters[i] = " ";
                break;
            }
        }
        btw.dispose();
        btw = null;
        board.updPlayStatus();
        board.repaint();
    }

    private void initUI() {
        // pack() further down sizes the frame around this preferred size.
        board.setPreferredSize(new Dimension(750, 1000));

        // Whenever the main frame gains focus while a child window is open, focus moves to that
        // window's panel, checked in the order gpw, btw, gww.
        addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                if (gpw != null) {
                    gpw.gamePanel.grabFocus();
                } else if (btw != null) {
                    btw.panel.grabFocus();
                } else if (gww != null) {
                    gww.panel.grabFocus();
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
            }

        });

        addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Board input is accepted only when no child window is open and it is this
                // player's turn.
                if (gpw == null && btw == null && gww == null
                        && board.currTurn.equals(playerId)) {
                    Dimension dim = Main.this.getSize();
                    int clickX = e.getX();
                    // Where the board area originates: window decorations
                    // above the content pane plus the scores area
                    int boardPosY = (dim.height - Main.this.getContentPane()
                            .getHeight()) + board.scoresHeight;
                    int clickY = e.getY();
                    // The rack is the band from 35 px below the top of the letters area to 35 px
                    // above the frame's bottom edge.
                    if (clickY > dim.height - board.lettersHeight + 35
                            && clickY < dim.height - 35) {

                        // The width is split into seven slots with an 80 px tile centred in each.
                        // For a width of 750: xInc = 107.14 and xOffset = 13, so a click at x =
                        // 300 falls in slot 2, whose tile spans about 227 to 308.
                        double xInc = dim.width / 7.0;

                        // Determine what tile the user clicked on
                        int i = (int) Math.floor(clickX / xInc);
                        int xOffset = (int) ((xInc - 80) / 2);

                        // A click in a slot's side margins, or on an empty slot, does nothing.
                        if (clickX < (i * xInc) + xOffset
                                || clickX > ((i + 1) * xInc) - xOffset
                                || board.playerLetters[i].equals(""))
                            return;

                        // The tile leaves the rack at once. dragStartMouse anchors the offset that
                        // mouseDragged adds to dragStart.
                        board.dragTile = board.playerLetters[i];
                        board.playerLetters[i] = "";

                        board.dragStart = new Point(
                                (int) ((i * xInc) + xOffset) - 10,
                                dim.height - 154);
                        board.dragPos = board.dragStart;
                        board.dragStartMouse = new Point(clickX, clickY);
                    } else if (e.getY() < dim.height - board.lettersHeight) {
                        // User clicked on the board
                        int boardX = (int) Math
                                .floor((clickX - board.boardOffset - 10)
                                        / (double) board.tileSize);
                        int boardY = (int) Math.floor((clickY - boardPosY)
                                / (double) board.tileSize);

                        boolean clickedOnPlayerPlayedLetter = false;
                        // Only tiles placed this turn can be picked back up. The matching entry is
                        // removed by shifting later entries left and shrinking the array by one.
                        for (int i = 0; i < board.playerTiles.length; i++) {
                            if (board.playerTiles[i].x == boardX
                                    && board.playerTiles[i].y == boardY) {
                                // Remove this tile from the player's placed tiles
                                clickedOnPlayerPlayedLetter = true;
                                for (int j = i; j < board.playerTiles.length - 1; j++) {
                                    board.playerTiles[j] = board.playerTiles[j + 1];
                                }
                                board.playerTiles = Arrays.copyOf(
                                        board.playerTiles,
                                        board.playerTiles.length - 1);
                            }
                        }

                        if (clickedOnPlayerPlayedLetter) {
                            String letter = board.lettersPlayed[boardX][boardY];
                            // A lowercase letter came from a blank (see pickBlank), so it returns
                            // to the rack as " " and not as the chosen letter.
                            if (letter.toLowerCase().equals(letter)) {
                                // Was a blank
                                letter = " ";
                            }
                            board.dragTile = letter;
                            board.lettersPlayed[boardX][boardY] = "";

                            // Subtracting 40 (half of an 80 px tile) centres the dragged tile
                            // under the cursor.
                            board.dragStart = new Point(clickX - 40,
                                    clickY - 40);
                            board.dragPos = board.dragStart;
                            board.dragStartMouse = new Point(clickX, clickY);

                            board.repaint();
                        }

                        // The play status is re-evaluated after any board click, whether or not a
                        // tile was lifted.
                        board.updPlayStatus();
                    }
                } else {
                    if (gpw != null) {
                        gpw.gamePanel.grabFocus();
                    } else if (btw != null) {
                        btw.panel.grabFocus();
                    } else if (gww != null) {
                        gww.panel.grabFocus();
                    }
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (gpw == null && btw == null && gww == null
                        && board.currTurn.equals(playerId)) {
                    Dimension dim = Main.this.getSize();
                    int x = e.getX();
                    // y is converted to content-pane coordinates by subtracting the frame's
                    // decoration height; mousePressed works in frame coordinates instead.
                    int y = e.getY()
                            - (dim.height - Main.this.getContentPane()
                                    .getHeight());
                    if (board.dragTile != null) {
                        // A drop on the rack inserts the tile at slot pos and shifts neighbours
                        // toward an empty slot. The search goes right first; if nothing is empty
                        // there, it goes left and shifts the other way. For example, with slot 2
                        // empty and pos 0, slots 0 and 1 move right by one and the tile lands in
                        // slot 0.
                        if (y >= dim.height - board.lettersHeight) {
                            // Determine which tile position to place it in
                            int pos = (int) Math.floor(x / (dim.width / 7.0));
                            boolean blankFound = false;
                            int blankPos = -1;
                            for (int i = pos; i < board.playerLetters.length; i++) {
                                if (board.playerLetters[i].equals("")) {
                                    blankFound = true;
                                    blankPos = i;
                                    break;
                                }
                            }

                            if (!blankFound) {
                                for (int i = pos; i >= 0; i--) {
                                    if (board.playerLetters[i].equals("")) {
                                        blankPos = i;
                                        break;
                                    }
                                }

                                for (int i = blankPos; i < pos; i++) {
                                    board.playerLetters[i] = board.playerLetters[i + 1];
                                }
                            } else {
                                for (int i = blankPos; i > pos; i--) {
                                    board.playerLetters[i] = board.playerLetters[i - 1];
                                }
                            }

                            board.playerLetters[pos] = board.dragTile;
                        } else {
                            // Determine where the tile was released on the
                            // board
                            int boardX = (int) Math
                                    .floor((x - board.boardOffset - 10)
                                            / (double) board.tileSize);
                            // Because y is already relative to the content pane, only the scores
                            // area is subtracted here.
                            int boardY = (int) Math.floor((y - board
                                    .scoresHeight)
                                    / (double) board.tileSize);

                            if (board.currTurn.equals(playerId)) {
                                // Valid squares are 0..14 on both axes. A drop off the grid or
                                // onto an occupied square puts the tile back in the first empty
                                // rack slot.
                                if (boardX < 0 || boardX > 14 || boardY < 0
                                        || boardY > 14
                                        || !board.lettersPlayed[boardX][boardY]
                                                .equals("")) {
                                    // Off the board or square already occupied
                                    // so add it back to player's letters
                                    for (int i = 0; i < board.playerLetters.length; i++) {
                                        if (board.playerLetters[i].equals("")) {
                                            board.playerLetters[i] = board.dragTile;
                                            break;
                                        }
                                    }
                                } else {
                                    // Define the tile
                                    String letter = board.dragTile;
                                    // A blank is not placed yet: BlankTileWindow blocks board
                                    // input until pickBlank or rejectBlank runs.
                                    if (board.dragTile.equals(" ")) {
                                        // Prompt which letter the player wants
                                        btw = new BlankTileWindow(Main.this,
                                                boardX, boardY);
                                        btw.setLocationRelativeTo(Main.this);
                                        btw.setVisible(true);
                                    } else {
                                        // Register the letter on the board
                                        board.lettersPlayed[boardX][boardY] = letter;

                                        board.playerTiles = Arrays
                                                .copyOf(board.playerTiles,
                                                        board.playerTiles.length + 1);
                                        board.playerTiles[board.playerTiles.length - 1] = new Point(
                                                boardX, boardY);
                                    }
                                }
                            }
                        }

                        board.updPlayStatus();
                    } else if (board.playStatusColour == Color.white
                            && board.playerTiles.length > 0) {
                        // See if user clicked the "Play Move" button
                        Font buttonFont = new Font("SansSerif", Font.PLAIN, 22);
                        FontMetrics buttonFontMetrics = Main.this.getGraphics()
                                .getFontMetrics(buttonFont);
                        // The button is right-aligned, as wide as "  Play move  " in 22 pt
                        // SansSerif and one font height tall, with its top at dim.height -
                        // lettersHeight. y is converted back to frame coordinates for this test.
                        int width = dim.width
                                - buttonFontMetrics.stringWidth("  Play move  ");
                        int height = buttonFontMetrics.getHeight();

                        if (x >= width
                                && (y + (dim.height - Main.this
                                        .getContentPane().getHeight())) >= dim.height
                                        - board.lettersHeight
                                && (y + (dim.height - Main.this
                                        .getContentPane().getHeight())) <= dim.height
                                        - board.lettersHeight + height) {
                            board.playWord();
                        }
                    }

                    // Drag state is cleared on every release, so each drag must start with a new
                    // press.
                    board.dragTile = null;
                    board.dragStart = null;
                    board.dragPos = null;
                    board.dragStartMouse = null;
                    board.repaint();
                } else {
                    if (gpw != null) {
                        gpw.gamePanel.grabFocus();
                    } else if (btw != null) {
                        btw.panel.grabFocus();
                    } else if (gww != null) {
                        gww.panel.grabFocus();
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

        });

        addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent e) {
                if (gpw == null && btw == null && gww == null
                        && board.currTurn.equals(playerId)) {
                    int x = e.getX();
                    int y = e.getY();
                    // dragTile is null when the press did not lift a tile; otherwise the tile
                    // moves by the cursor's offset from where the drag began.
                    if (board.dragTile != null) {
                        int xDiff = x - board.dragStartMouse.x;
                        int yDiff = y - board.dragStartMouse.y;
                        board.dragPos = new Point(board.dragStart.x + xDiff,
                                board.dragStart.y + yDiff);
                        board.repaint();
                    }
                } else {
                    if (gpw != null) {
                        gpw.gamePanel.grabFocus();
                    } else if (btw != null) {
                        btw.panel.grabFocus();
                    } else if (gww != null) {
                        gww.panel.grabFocus();
                    }
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Sets playButtonHover using the same button area as mouseReleased, tested in
                // frame coordinates. The flag is cleared on every move that is not over the
                // button, but a repaint happens only inside the enabled-button branch.
                Dimension dim = Main.this.getSize();
                int x = e.getX();
                int y = e.getY();
                boolean hoverOverButton = false;
                if (gpw == null && btw == null && gww == null
                        && board.currTurn.equals(playerId)
                        && board.dragTile == null) {
                    // See if user is hovering over "Play Move" button
                    if (board.playStatusColour == Color.white
                            && board.playerTiles.length > 0) {
                        Font buttonFont = new Font("SansSerif", Font.PLAIN, 22);
                        FontMetrics buttonFontMetrics = Main.this.getGraphics()
                                .getFontMetrics(buttonFont);
                        int width = dim.width
                                - buttonFontMetrics.stringWidth("  Play move  ");
                        int height = buttonFontMetrics.getHeight();

                        if (x >= width
                                && y >= dim.height - board.lettersHeight
                                && y <= dim.height - board.lettersHeight
                                        + height) {
                            hoverOverButton = true;
                            board.playButtonHover = true;
                        }
                        board.repaint();
                    }

                }

                if (!hoverOverButton) {
                    board.playButtonHover = false;
                }
            }

        });

        add(board);
        pack();
        setTitle("Java Scrabble");
        // Closing is handled by windowClosing: it sends Disconnect when a game is active and then
        // ends the process.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowListener() {

            @Override
            public void windowOpened(WindowEvent e) {
            }

            @Override
            public void windowClosing(WindowEvent e) {
                if (gameId != null) {
                    // User was in a game
                    ServerRequest sr = new ServerRequest();
                    sr.gameId = gameId;
                    sr.fromId = playerId;
                    sr.method = "Disconnect";
                    board.sendMessageToServer(sr.toSendable(), false);
                }

                System.exit(0);
            }

            @Override
            public void windowClosed(WindowEvent e) {
            }

            @Override
            public void windowIconified(WindowEvent e) {
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
            }

            @Override
            public void windowActivated(WindowEvent e) {
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
            }
        });
        setLocationRelativeTo(null);

        // Game-list poller: it snapshots the array, refetches it, and compares length and then
        // each element with GameDetails.equals. The prompt is relabelled only on a change and only
        // while it is open. A shallow copy is enough because getGames assigns a new array instead
        // of changing the old one.
        new Timer().scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                GameDetails[] oldGames = Arrays.copyOf(avGames,
                        avGames.length);
                getGames();

                boolean gamesAreTheSame = oldGames.length == avGames.length;

                if (gamesAreTheSame) {
                    // Loop through games; ensure they are all equal
                    for (int i = 0; i < oldGames.length; i++) {
                        if (!avGames[i].equals(oldGames[i])) {
                            gamesAreTheSame = false;
                            break;
                        }
                    }
                }

                if (!gamesAreTheSame && gpw != null) {
                    gpw.gameNames = getGameNames(avGames);
                    gpw.upd();
                }
            }

        }, 500, 500);
    }

    /**
     * Each label is the game name followed by its member count out of 4, for example "Lobby (2 /
     * 4)".
     */
    private String[] getGameNames(GameDetails[] avGames) {
        String[] gameNames = new String[avGames.length];
        for (int i = 0; i < avGames.length; i++) {
            gameNames[i] = avGames[i].name + " ("
                    + avGames[i].members.length + " / 4)";
        }

        return gameNames;
    }

    private void getGames() {
        GameDetails[] games = new GameDetails[0];
        ServerRequest sr = new ServerRequest();
        sr.method = "Get-Games";

        String response = board.sendMessageToServer(sr.toSendable(), true);
        String[] lines = response.split("\n");
        if (lines[0].contains("200")) {
            boolean pastHeaders = false;
            int posToCopyFrom = 0;
            for (int i = 1; i < lines.length; i++) {
                if (lines[i].equals("")) {
                    pastHeaders = true;
                    games = new GameDetails[lines.length - i - 1];
                    posToCopyFrom = i;
                } else if (pastHeaders) {
                    String[] gameInfo = board
                            .getGameName(lines[i]);
                    // The raw line is passed first. The members array only has the size parsed
                    // from the listing, and its entries are null.
                    games[i - posToCopyFrom - 1] = new GameDetails(
                            lines[i], gameInfo[0],
                            new String[Integer.parseInt(gameInfo[1])]);
                }
            }
        }

        avGames = games;
    }

    /**
     * Fetches the list synchronously so the prompt opens with current games; after that the poller
     * keeps it up to date.
     */
    public void promptForGame() {
        getGames();

        gpw = new GamePromptWindow(getGameNames(avGames),
                Main.this);
        gpw.setLocationRelativeTo(Main.this);
        gpw.setVisible(true);
    }

    public static void main(String[] args) {
        Main game = new Main();
        game.setVisible(true);

        // Must follow setVisible, because the prompt windows position themselves relative to this
        // frame.
        game.promptForName();
    }

}
