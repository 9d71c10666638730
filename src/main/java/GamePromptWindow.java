/*
 * Shows a Swing window that lists the available game names and lets the player either create a new
 * game or join the selected one. upd builds the whole panel from gameNames and can be run again to
 * rebuild it. The create dialog sends a Create-Game request and reads the game id from the reply.
 * It then closes this window, opens the waiting window and starts a 500 ms polling timer. That
 * timer runs on its own thread and reads the publicGame flag, which the dialog set on the Swing
 * thread.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class GamePromptWindow extends JFrame {
    /**
     * Used only for the title label; the dialog and the empty-list label build their own fonts.
     */
    private Font gamePromptFont = new Font("SansSerif", Font.PLAIN, 20);
    /**
     * Kept as a field so that the next upd call can remove the panel it replaces.
     */
    public JPanel gamePanel = null;
    public String[] gameNames;
    /**
     * Starts as true and is overwritten each time a game is created; the polling timer reads it to
     * decide whether to check for requesters.
     */
    private boolean publicGame = true;
    Main main;

    /**
     * Constructor for GamePromptWindow that sets up the window
     * 
     * @param gameNames names of the games
     * @param main      reference to parent window
     */
    public GamePromptWindow(String[] gameNames, Main main) {
        this.gameNames = gameNames;
        this.main = main;
        setTitle("Games");
        setIconImage(main.icon);
        // Closing this window ends the whole application, not just this frame.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // Builds the content once here; pack inside upd sizes the frame before the caller makes it
        // visible.
        upd();
    }

    /**
     * Redrawing/initializing function of gamePanel
     */
    public void upd() {
        // remove existing panel if exists
        if (gamePanel != null) {
            // Without this removal, each rebuild would add another panel to the frame instead of
            // replacing the old one.
            remove(gamePanel);
        }
        gamePanel = new JPanel(new BorderLayout());
        gamePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Title
        JLabel title = new JLabel("Scrabble games", JLabel.CENTER);
        title.setFont(gamePromptFont);
        gamePanel.add(title, BorderLayout.NORTH);

        JPanel gamesPanel = new JPanel(new BorderLayout());

        // Scrollable list of games
        JList<String> gamesList = new JList<String>(gameNames);
        // An empty gameNames array shows an italic placeholder label instead of an empty scroll
        // list.
        if (gameNames.length > 0) {
            JScrollPane gamesListScrollPane = new JScrollPane(gamesList);
            gamesListScrollPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
            // Fixes the list viewport at 250 by 400 pixels, so long lists scroll instead of
            // stretching the window.
            gamesListScrollPane.setPreferredSize(new Dimension(250, 400));
            gamesPanel.add(gamesListScrollPane, BorderLayout.NORTH);
        } else {
            // Placeholder if there are no games
            JLabel nah = new JLabel("No games available", JLabel.CENTER);
            nah.setFont(new Font("SansSerif", Font.ITALIC, 14));
            nah.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));
            gamesPanel.add(nah, BorderLayout.NORTH);
        }

        JPanel joinCreateCurrentGamePanel = new JPanel(new BorderLayout());
        // Create new game panel
        JButton createGameButton = new JButton("Create game");
        createGameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Open the create new game dialog
                JDialog createNewGameDialog = new JDialog(GamePromptWindow.this);
                createNewGameDialog.setIconImage(main.icon);
                createNewGameDialog.setTitle("Create game");
                JPanel createNewGamePanel = new JPanel(new BorderLayout());
                createNewGamePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

                // Title
                JLabel title = new JLabel("Create game", JLabel.CENTER);
                title.setFont(new Font("SansSerif", Font.PLAIN, 16));
                createNewGamePanel.add(title, BorderLayout.NORTH);

                // Game name input field
                JPanel gameNamePanel = new JPanel(new BorderLayout());
                gameNamePanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
                JPanel inputGame = new JPanel(new BorderLayout());
                inputGame.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

                JLabel gameNameLabel = new JLabel("Game name:", JLabel.CENTER);
                JTextField gameNameTextBox = new JTextField(20);

                inputGame.add(gameNameLabel, BorderLayout.NORTH);
                inputGame.add(gameNameTextBox, BorderLayout.SOUTH);
                gameNamePanel.add(inputGame, BorderLayout.NORTH);

                // Private game checkbox
                JPanel privState = new JPanel();
                // Unchecked by default, so a new game is public unless the player ticks the box.
                JCheckBox isPrivate = new JCheckBox("Private game", false);

                privState.add(isPrivate);
                gameNamePanel.add(privState, BorderLayout.SOUTH);
                createNewGamePanel.add(gameNamePanel, BorderLayout.CENTER);

                // Create button
                JPanel create = new JPanel();
                JButton createButton = new JButton("Create");
                // Only a completely empty name is rejected; a name of spaces is still sent to the
                // server.
                createButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event2) {
                        // If the game name field was not empty
                        if (!gameNameTextBox.getText().equals("")) {
                            // Set if the game is private or not
                            publicGame = !isPrivate.isSelected();
                            // Prepare the request
                            ServerRequest req = new ServerRequest();
                            req.fromId = main.playerId;
                            req.method = "Create-Game";
                            req.content = gameNameTextBox.getText();
                            // Detail is "1" for a public game, "0" for a private one
                            req.detail = isPrivate.isSelected() ? "0" : "1";
                            // The reply is read line by line below; the game id is the line that
                            // follows an empty line.
                            String res = main.board.sendMessageToServer(req.toSendable(), true);
                            // Process result
                            String[] resSplit = res.split("\n");
                            // Skips the first reply line. For the reply "OK\n\nabc", the split
                            // gives ["OK", "", "abc"], i = 1 matches the empty entry and gameId
                            // becomes "abc". String.split drops trailing empty strings, so any
                            // empty entry found here has a later entry at i + 1.
                            for (int i = 1; i < resSplit.length; i++) {
                                if (resSplit[i].equals("")) {
                                    main.gameId = resSplit[i + 1];
                                    // Close the window
                                    createNewGameDialog.dispose();
                                    GamePromptWindow.this.dispose();
                                    // Clears main's reference to this now-disposed window.
                                    main.gpw = null;
                                    // Open the game waiting window
                                    main.gww = new GameWaitingWindow(main);
                                    main.gww.setVisible(true);
                                    // Start timer to get player info
                                    new Timer().scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (main.gww != null) {
                                                main.board.getMembers();
                                                main.board.getPlayerInfo();
                                                // Update the game waiting window on the UI thread,
                                                // unless Start game has closed it since
                                                SwingUtilities.invokeLater(() -> {
                                                    if (main.gww != null) {
                                                        main.gww.upd();
                                                    }
                                                });

                                                // Only a private game, where the Private box was
                                                // ticked, asks the server for requesters on each
                                                // tick.
                                                if (!publicGame) {
                                                    main.board.checkForRequester();
                                                }
                                            }
                                        }
                                    }, 500, 500);
                                }
                            }
                        }
                    }
                });
                create.add(createButton);
                createNewGamePanel.add(create, BorderLayout.SOUTH);
                createNewGameDialog.add(createNewGamePanel);
                // Pack sizes the dialog to its fields before it is centred on this window and
                // shown.
                createNewGameDialog.pack();
                createNewGameDialog.setLocationRelativeTo(GamePromptWindow.this);
                createNewGameDialog.setVisible(true);

            }
        });
        joinCreateCurrentGamePanel.add(createGameButton, BorderLayout.WEST);

        // 'join selected game' button code
        JButton joinGameButton = new JButton("Join game");
        // getSelectedIndex returns -1 when no row is selected, and that value is passed to
        // main.joinGame unchanged.
        joinGameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Join selected game
                main.joinGame(gamesList.getSelectedIndex());

            }
        });
        // Only enable if there are games to join
        joinGameButton.setEnabled(gameNames.length > 0);
        joinCreateCurrentGamePanel.add(joinGameButton, BorderLayout.EAST);
        // The create and join buttons sit under the list, on the left and right of the same row.
        gamesPanel.add(joinCreateCurrentGamePanel, BorderLayout.SOUTH);
        gamePanel.add(gamesPanel, BorderLayout.SOUTH);
        // The new panel goes into the frame's content pane, and pack then resizes the frame to fit
        // it.
        add(gamePanel);
        this.pack();
    }
}
