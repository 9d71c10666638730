/*
 * Asks for a username. On OK with non-empty text it generates a 16-letter id, registers the name
 * with the server using Define-Name, and saves the id and name to .spd.cfg, which Main reads on
 * the next start. It then closes and opens game selection through main.promptForGame.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class PlayerNameWindow extends JFrame {

    private Main main;
    private Font windowFont = new Font(Font.SANS_SERIF, Font.PLAIN, 20);

    public PlayerNameWindow(Main main) {
        this.main = main;

        setTitle("Username");
        setIconImage(main.icon);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel prompt = new JLabel("Enter a username:", JLabel.CENTER);
        prompt.setFont(windowFont);
        panel.add(prompt, BorderLayout.NORTH);

        JPanel centre = new JPanel();
        centre.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));

        final JTextField nameField = new JTextField(20);
        centre.add(nameField);
        panel.add(centre, BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Empty input is ignored and the window stays open.
                if (!nameField.getText().equals("")) {
                    main.playerName = nameField.getText();
                    // A new id is generated every time a name is confirmed here.
                    main.playerId = main.generateRS(true);

                    // Register the player's name with the server
                    ServerRequest sr = new ServerRequest();
                    sr.method = "Define-Name";
                    sr.fromId = main.playerId;
                    sr.content = main.playerName;

                    main.board.sendMessageToServer(sr.toSendable(), false);

                    // Save the player's id and name to the config file
                    File file = new File(".spd.cfg");
                    // Write failures are ignored; the player continues, but with no saved file the
                    // next start asks for a name again.
                    try {
                        FileWriter writer = new FileWriter(file);
                        // The id goes on the first line and the name on the second, the order
                        // Main.initPlayer reads them in.
                        writer.write(main.playerId + "\n" + main.playerName);
                        writer.close();
                    } catch (Exception e2) {
                    }

                    PlayerNameWindow.this.dispose();

                    main.promptForGame();
                }
            }

        });
        panel.add(ok, BorderLayout.SOUTH);

        add(panel);
        pack();
    }

}
