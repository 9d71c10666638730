/*
 * Shows a small, fixed-size notice that a join request has gone to the game admin. Main.joinGame
 * opens it after a 204 response and disposes it when the request is accepted or denied.
 */
import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class RequestSentWindow extends JFrame {

    private Main main;
    public JPanel panel;

    public RequestSentWindow(Main main) {
        this.main = main;

        setTitle("Request sent");
        setIconImage(main.icon);

        // Title on top, an empty spacer panel in the middle and the explanation at the bottom, the
        // same layout as Main's denial dialog.
        panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel prompt = new JLabel("Request sent", JLabel.CENTER);
        prompt.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
        panel.add(prompt, BorderLayout.NORTH);

        JPanel pnl = new JPanel();
        pnl.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        panel.add(pnl, BorderLayout.CENTER);

        JLabel info = new JLabel(
                "A request has been sent to the game admin.",
                JLabel.CENTER);
        panel.add(info, BorderLayout.SOUTH);

        setResizable(false);
        setLocationRelativeTo(main);

        add(panel);
        pack();
    }

}
