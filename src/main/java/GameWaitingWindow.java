/*
 * Shows the players who have joined the current game and lets an admin start it. The constructor
 * makes closing the window send a Disconnect request (only when a game id is set) and exit the
 * program, checks admin status on a background thread, and builds the panel with upd. Starting the
 * game disposes this window, clears main.gww, sends Start-Game, loads letters, turn, members and
 * player info, then polls the server on a timer.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GameWaitingWindow extends JFrame {
    private Main main;
    public JPanel panel = null;
    /**
     * Written by the background check started in the constructor; upd reads it to enable the start
     * button, so the button only reflects the result when upd runs after that check has finished.
     */
    private boolean amAdmin = false;

    public GameWaitingWindow(Main main) {
        this.main = main;
        setTitle("Waiting for players");
        setIconImage(main.icon);
        // The default close action is turned off, so only the listener's windowClosing handles
        // closing: it notifies the server and then ends the process.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowListener() {
            @Override
            public void windowOpened(WindowEvent e) {}

            @Override
            public void windowClosing(WindowEvent e) {
                // Without a game id there is nothing to disconnect from, so only the exit runs.
                if (main.gameId != null) {
                    ServerRequest req = new ServerRequest();
                    req.gameId = main.gameId;
                    req.fromId = main.playerId;
                    req.method = "Disconnect";
                    main.board.sendMessageToServer(req.toSendable(), false);
                }
                System.exit(0);
            }

            @Override
            public void windowClosed(WindowEvent e) {}

            @Override
            public void windowIconified(WindowEvent e) {}

            @Override
            public void windowDeiconified(WindowEvent e) {}

            @Override
            public void windowActivated(WindowEvent e) {}

            @Override
            public void windowDeactivated(WindowEvent e) {}
        });
        // The admin check runs on its own thread, so the constructor does not wait for it before
        // building the window.
        new Thread(new Runnable() {
            @Override
            public void run() {
                amAdmin = main.board.checkForAdmin();
            }
        }).start();
        upd();
        setLocationRelativeTo(main);
    }

    public void upd() {
        if (panel != null) remove(panel);
        panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(300, 300));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel title = new JLabel("Players", JLabel.CENTER);
        title.setFont(new Font("SansSerif", Font.PLAIN, 20));
        panel.add(title, BorderLayout.NORTH);
        JPanel members = new JPanel();
        members.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        // Zero rows with one column puts one name per row, with as many rows as there are players.
        JPanel names = new JPanel(new GridLayout(0,1));
        for (int i = 0; i < main.board.players.length; i++) {
            JLabel memberName = new JLabel(main.board.players[i].name);
            memberName.setFont(new Font("SansSerif", Font.PLAIN, 16));
            names.add(memberName);
        }
        members.add(names);
        panel.add(members, BorderLayout.CENTER);
        JPanel controls = new JPanel(new BorderLayout());
        JButton start = new JButton("Start game");
        start.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The window is disposed and its reference in main cleared before the start
                // request is sent.
                main.gww.dispose();
                main.gww = null;
                ServerRequest req = new ServerRequest();
                req.fromId = main.playerId;
                req.gameId = main.gameId;
                req.method = "Start-Game";
                main.board.sendMessageToServer(req.toSendable(), false);
                main.board.pickPlayerLetters();
                main.board.getCurrTurn();
                main.board.getLettersFromServer();
                main.board.getMembers();
                main.board.getPlayerInfo();
                // After a 500 ms delay and then every 500 ms, turn and letters are fetched again
                // only while the current turn belongs to another player; members and player info
                // are refreshed on every tick.
                new Timer().scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (!main.board.currTurn.equals(main.playerId)) {
                            main.board.getCurrTurn();
                            main.board.getLettersFromServer();
                        }
                        main.board.getMembers();
                        main.board.getPlayerInfo();
                    }
                }, 500, 500);
            }
        });
        // Requirements to start a game are that there is more than one player and the user is an admin
        start.setEnabled(main.board.players.length > 1 && amAdmin);
        controls.add(start, BorderLayout.CENTER);
        panel.add(controls, BorderLayout.SOUTH);
        add(panel);
        pack();
    }
}
