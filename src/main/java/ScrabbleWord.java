/*
 * Holds a word as parallel arrays of letter strings and board points, with methods to join the
 * letters in upper case and to compare two words.
 */
import java.awt.Point;

public class ScrabbleWord {
	public String[] letters;
	public Point[] pos;
	
	public ScrabbleWord(String[] letters, Point[] pos) {
		this.letters = letters;
		this.pos = pos;
	}
	
	public String getWord() {
		String result = "";
		for (int i = 0; i < letters.length; i++) {
			result += letters[i].toUpperCase();
		}
		return result;
	}
	
	/**
	 * This overloads rather than overrides Object.equals. Letters are compared case-sensitively,
	 * and points pairwise by x and y, in order.
	 */
	public boolean equals(ScrabbleWord w) {
		if (w.letters.length != letters.length || w.pos.length != pos.length) {
			return false;
		}
		for (int i = 0; i < w.letters.length; i++) {
			if (!w.letters[i].equals(letters[i])) {
				return false;
			}
		}
		for (int i = 0; i < w.pos.length; i++) {
			if (w.pos[i].x != pos[i].x || w.pos[i].y != pos[i].y) {
				return false;
			}
		}
		return true;
	}
}
