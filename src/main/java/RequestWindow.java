/*
 * Shows an always-on-top dialog that asks the local player to accept or decline another player's
 * request to join the game, and sends the answer to the server. Each exit (Accept, Decline or
 * closing the window) builds a ServerRequest with method "Request-Response", the request id as
 * content and detail "1" for accept or "0" otherwise. It then passes the request's sendable lines
 * to main.board.sendMessageToServer with false and disposes the dialog. Player id, game id, icon
 * and board all come from the Main passed in.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class RequestWindow extends JDialog {
	private Main main;
	
	public RequestWindow(Main main, String playerName, String requestId) {
		this.main = main;
		setAlwaysOnTop(true);
		setTitle("Game request");
		setIconImage(main.icon);
		setLocationRelativeTo(main);
		// The title-bar close is left to the listener below, so closing still sends an answer
		// instead of leaving the request unanswered.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Kept so the anonymous listeners can dispose the dialog, since inside them this is the
		// listener.
		RequestWindow window = this;
		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {

			}

			@Override
			public void windowClosing(WindowEvent e) {
				ServerRequest response = new ServerRequest();
				response.fromId = main.playerId;
				response.gameId = main.gameId;
				response.method = "Request-Response";
				response.content = requestId;
				// Closing the window is answered exactly like Decline.
				response.detail = "0";
				main.board.sendMessageToServer(response.toSendable(), false);
				window.dispose();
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
		JPanel popupPanel = new JPanel(new BorderLayout());
		popupPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel message = new JLabel(playerName + " wants to join the game.", JLabel.CENTER);
		message.setFont(new Font("SansSerif", Font.PLAIN, 16));
		popupPanel.add(message, BorderLayout.NORTH);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		JButton acceptButton = new JButton("Accept");
		acceptButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ServerRequest response = new ServerRequest();
				response.fromId = main.playerId;
				response.gameId = main.gameId;
				response.method = "Request-Response";
				response.content = requestId;
				// Only this path sends "1"; the other two send "0".
				response.detail = "1";
				main.board.sendMessageToServer(response.toSendable(), false);
				window.dispose();
			}
			
		});
		panel.add(acceptButton, BorderLayout.NORTH);
		JButton declineButton = new JButton("Decline");
		declineButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ServerRequest response = new ServerRequest();
				response.fromId = main.playerId;
				response.gameId = main.gameId;
				response.method = "Request-Response";
				response.content = requestId;
				response.detail = "0";
				main.board.sendMessageToServer(response.toSendable(), false);
				window.dispose();
			}
			
		});
		panel.add(declineButton, BorderLayout.SOUTH);
		popupPanel.add(panel, BorderLayout.SOUTH);
		add(popupPanel);
		// Sizes the dialog to its label and buttons; nothing here makes it visible, so the caller
		// must show it.
		pack();
	}
}
