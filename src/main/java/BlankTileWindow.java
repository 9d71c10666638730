/*
 * Shows a small window of 26 letter buttons so the user can choose the letter for a blank tile at
 * a given board position. The constructor stores that position, makes closing the window call
 * main.rejectBlank, and builds the content through upd. Each button passes its letter and the
 * stored coordinates to main.pickBlank. upd can be called again to rebuild the panel in place of
 * the previous one.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class BlankTileWindow extends JFrame {
    private Main main;
    public JPanel panel = null;
    private Font windowFont = new Font("SansSerif", Font.PLAIN, 20);
    /**
     * Board coordinates of the blank tile; they are set once in the constructor and sent unchanged
     * with every pick.
     */
    private Point letterPos;

    public BlankTileWindow(Main main, int xPos, int yPos) {
        this.main = main;
        letterPos = new Point(xPos, yPos);
        setTitle("Choose letter");
        setIconImage(main.icon);
        addWindowListener(new WindowListener() {
            @Override
            public void windowOpened(WindowEvent e) {}

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window without pressing a letter reports the blank as rejected.
                main.rejectBlank();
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
        upd();
    }

    public void upd() {
        // Removing the old panel first keeps repeated upd calls from stacking panels in the frame.
        if (panel != null) {
            remove(panel);
        }
        panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel title = new JLabel("Choose letter", JLabel.CENTER);
        title.setFont(windowFont);
        panel.add(title, BorderLayout.NORTH);
        // With 6 rows fixed, GridLayout works out the columns as (26 + 5) / 6 = 5, so A to Y fill
        // five full rows and Z sits alone in the sixth.
        JPanel letters = new JPanel(new GridLayout(6, 5));
        letters.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        for (int i = 'A'; i < 'A' + 26; i++) {
            JButton letterButton = new JButton(String.valueOf((char) i));
            letterButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // The letter is read from the button's own text, so the chosen letter is
                    // always the one the user saw.
                    main.pickBlank(letterPos.x, letterPos.y, letterButton.getText());
                }
            });
            letters.add(letterButton);
        }
        panel.add(letters, BorderLayout.SOUTH);
        add(panel);
        this.pack();
    }
}
