/*
 * Applies Telex keystrokes to the word being typed, editing a caller-owned StringBuilder in place.
 * handleKey sends d/D to handleDKey. Every other key goes first through handleVowelKey (w, e, o, a
 * marks, where w tries handleLeadingW, addHorn and removeHorn in turn), then handleToneKey, and
 * the raw character is appended only when neither of them consumed the key. Each change is tried
 * on a trial copy and kept only if VietnameseTransformer.parse(...).isValid() accepts it, after
 * which restoreTone puts the word's saved tone back. The helpers search a toneless builder from
 * removeTone and apply its indices to the toned buffer, so the two must line up letter for letter;
 * the fields are static and shared by every caller.
 */
package com.android.inputmethod.vietnamese;

public class TelexComposer {
	/**
	 * Code of the most recent key accepted by handleKey or handleLeadingW; it starts at -1, which
	 * is not a character code.
	 */
	private static int lastKey = -1;
	private static char prevChar = 'z';
	private static char prevCharAlt = 'z';
	private static String pendingText = "";
	/**
	 * Null until handleVowelKey first consumes a key; after that handleKey replaces it with a new
	 * copy of the buffer after each such key.
	 */
	private static StringBuilder previousBuffer;
	
	// Phương thức xử lý các phím telex khi gõ
	
	public static void handleKey(int primaryCode, StringBuilder buffer) {
		// Handles one key code against the word so far. A null buffer makes the call do nothing,
		// so no character is appended.
		if (buffer == null)
			return;

		// 100 and 68 are the codes of 'd' and 'D'; they skip the vowel and tone handlers entirely,
		// so d is never treated as a tone key.
		if (primaryCode == 100 || primaryCode == 68) {
			handleDKey(primaryCode, buffer);
		} else {
			// handleVowelKey runs for every non-d key, not only w, e, o and a; for other keys it
			// returns false and the key falls through. A false result can still follow an edit,
			// such as an ê being undone to e, and the key then goes on to handleToneKey.
			if (handleVowelKey(primaryCode, buffer)) {
				// new StringBuilder(buffer) copies the contents, so later edits to buffer do not
				// change the snapshot.
				previousBuffer = new StringBuilder(buffer);
				lastKey = primaryCode;
			} else if (!handleToneKey(primaryCode, buffer)) {
				// Reached only when neither handler consumed the key, so the character itself
				// joins the word; for example, 'n' after "tô" gives "tôn".
				buffer.append(String.valueOf((char) primaryCode));
				lastKey = primaryCode;
				// Once the longer word parses as valid, its tone is taken off and handed back
				// through restoreTone against the new spelling; an invalid word keeps its marks
				// exactly as they were.
				if (VietnameseTransformer.parse(buffer.toString()).isValid()) {
					StringBuilder stringBuilder2 = VietnameseTransformer.removeTone(buffer);
					String s = VietnameseTransformer.getTone(buffer);
					VietnameseTransformer.restoreTone(s, buffer, stringBuilder2);
				}

			}

		}
	}

	// Thêm dấu móc/dấu trăng khi gõ w: uou, quo, thuo, uo, uu, ua, oa, a, â, o, ô, u
	private static boolean addHorn(int primaryCode, StringBuilder buffer, StringBuilder bufferClone, String tone) {
		// Tries patterns from longest to shortest and stops at the first one whose trial copy
		// parses as valid, returning true; if none pass it returns false and buffer is left as it
		// was. The order decides the result: "quo" and "thuo" are tried before "uo", so in those
		// words only the o gets a horn. The clone is searched in lowercase, while the case of each
		// original letter picks the small or capital marked form.
		boolean check = true;
		// Only the first occurrence of each pattern is tried; searching the lowercased clone finds
		// both cases.
		int index = bufferClone.toString().toLowerCase().indexOf("uou");
		if (index != -1) {
			// str is a throwaway trial copy; buffer itself is edited only after the trial passes
			// the validity check.
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'u') {
				insertChar.append('\u01b0');
			} else if (bufferClone.toString().codePointAt(index) == 'U') {
				insertChar.append('\u01af');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'o') {
				insertChar.append('\u01a1');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'O') {
				insertChar.append('\u01a0');
			}
			if (bufferClone.toString().codePointAt(index + 2) == 'u') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index + 2) == 'U') {
				insertChar.append('U');
			}
			// The index comes from bufferClone but is applied to buffer, which relies on
			// removeTone leaving every letter at the same position.
			str.replace(index, index + 3, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				// buffer and bufferClone get the same edit, so restoreTone receives a toneless
				// word that matches the new spelling and can reapply the saved tone.
				buffer.replace(index, index + 3, insertChar.toString());
				bufferClone.replace(index, index + 3, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}

		// The q is outside the replaced range and the u is copied unchanged, so "quo" becomes
		// "quơ" rather than getting a horn on both vowels.
		index = bufferClone.toString().toLowerCase().indexOf("quo");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index + 1) == 'u') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'U') {
				insertChar.append('U');
			}
			if (bufferClone.toString().codePointAt(index + 2) == 'o') {
				insertChar.append('\u01a1');
			} else if (bufferClone.toString().codePointAt(index + 2) == 'O') {
				insertChar.append('\u01a0');
			}
			str.replace(index + 1, index + 3, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index + 1, index + 3, insertChar.toString());
				bufferClone.replace(index + 1, index + 3, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// Same shape for "thuo": the range starts two letters in, past "th", so only o becomes ơ,
		// giving "thuơ".
		index = bufferClone.toString().toLowerCase().indexOf("thuo");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index + 2) == 'u') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index + 2) == 'U') {
				insertChar.append('U');
			}
			if (bufferClone.toString().codePointAt(index + 3) == 'o') {
				insertChar.append('\u01a1');
			} else if (bufferClone.toString().codePointAt(index + 3) == 'O') {
				insertChar.append('\u01a0');
			}
			str.replace(index + 2, index + 4, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index + 2, index + 4, insertChar.toString());
				bufferClone.replace(index + 2, index + 4, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// uo
		index = bufferClone.toString().toLowerCase().indexOf("uo");
		// Both letters get a horn: "tuong" with w tries "tương" and keeps it if it is valid.
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'u') {
				insertChar.append('\u01b0');
			} else if (bufferClone.toString().codePointAt(index) == 'U') {
				insertChar.append('\u01af');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'o') {
				insertChar.append('\u01a1');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'O') {
				insertChar.append('\u01a0');
			}
			str.replace(index, index + 2, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 2, insertChar.toString());
				bufferClone.replace(index, index + 2, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// uu
		index = bufferClone.toString().toLowerCase().indexOf("uu");
		// Only the first u gets a horn: "huu" tries "hưu".
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'u') {
				insertChar.append('\u01b0');
			} else if (bufferClone.toString().codePointAt(index) == 'U') {
				insertChar.append('\u01af');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'u') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'U') {
				insertChar.append('U');
			}
			str.replace(index, index + 2, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 2, insertChar.toString());
				bufferClone.replace(index, index + 2, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// ua
		index = bufferClone.toString().toLowerCase().indexOf("ua");
		// The u gets a horn and the a is copied: "mua" tries "mưa".
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'u') {
				insertChar.append('\u01b0');
			} else if (bufferClone.toString().codePointAt(index) == 'U') {
				insertChar.append('\u01af');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'a') {
				insertChar.append('a');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'A') {
				insertChar.append('A');
			}
			str.replace(index, index + 2, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 2, insertChar.toString());
				bufferClone.replace(index, index + 2, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// oa
		index = bufferClone.toString().toLowerCase().indexOf("oa");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'o') {
				insertChar.append('o');
			} else if (bufferClone.toString().codePointAt(index) == 'O') {
				insertChar.append('O');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'a') {
				insertChar.append('\u0103');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'A') {
				insertChar.append('\u0102');
			}
			str.replace(index, index + 2, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 2, insertChar.toString());
				bufferClone.replace(index, index + 2, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// a
		index = bufferClone.toString().toLowerCase().indexOf("a");
		// Single-letter fallbacks start here, reached only when no longer pattern gave a valid
		// word. A plain a becomes ă, so "an" tries "ăn".
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'a') {
				insertChar.append('\u0103');
			} else if (bufferClone.toString().codePointAt(index) == 'A') {
				insertChar.append('\u0102');
			}
			str.replace(index, index + 1, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 1, insertChar.toString());
				bufferClone.replace(index, index + 1, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// â
		index = bufferClone.toString().toLowerCase().indexOf("â");
		// An existing â is switched to ă instead of stacking a second mark, so w after "ân" tries
		// "ăn".
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'â') {
				insertChar.append('\u0103');
			} else if (bufferClone.toString().codePointAt(index) == 'Â') {
				insertChar.append('\u0102');
			}
			str.replace(index, index + 1, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 1, insertChar.toString());
				bufferClone.replace(index, index + 1, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// o
		index = bufferClone.toString().toLowerCase().indexOf("o");
		// A plain o becomes ơ; the following block switches an ô to ơ in the same way.
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'o') {
				insertChar.append('\u01a1');
			} else if (bufferClone.toString().codePointAt(index) == 'O') {
				insertChar.append('\u01a0');
			}
			str.replace(index, index + 1, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 1, insertChar.toString());
				bufferClone.replace(index, index + 1, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// ô
		index = bufferClone.toString().toLowerCase().indexOf("ô");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'ô') {
				insertChar.append('\u01a1');
			} else if (bufferClone.toString().codePointAt(index) == 'Ô') {
				insertChar.append('\u01a0');
			}
			str.replace(index, index + 1, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 1, insertChar.toString());
				bufferClone.replace(index, index + 1, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// u
		index = bufferClone.toString().toLowerCase().indexOf("u");
		// Last resort: u becomes ư. Note that a match that fails the validity check does not stop
		// the search; the next, shorter pattern is tried.
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'u') {
				insertChar.append('\u01b0');
			} else if (bufferClone.toString().codePointAt(index) == 'U') {
				insertChar.append('\u01af');
			}
			str.replace(index, index + 1, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 1, insertChar.toString());
				bufferClone.replace(index, index + 1, insertChar.toString());
				VietnameseTransformer.restoreTone(tone, buffer, bufferClone);
				return check;
			}
		}
		// Reached only when no pattern both matched and passed validation; handleVowelKey then
		// tries removeHorn with the same clone and tone.
		return false;
	}

	// Xử lý các dấu: s, f, r, x, j, z
	// Có chức năng bỏ dấu 
	private static boolean handleToneKey(int primaryCode, StringBuilder buffer) {
		// Changes nothing and returns false unless the current word parses as valid, so a tone
		// letter typed into an invalid word is appended as a plain letter by handleKey. Otherwise
		// stringBuilder holds removeTone's result and s holds getTone's result for the word as it
		// was before this key.
		boolean check = false;
		if (VietnameseTransformer.parse(buffer.toString()).isValid()) {
			StringBuilder stringBuilder = VietnameseTransformer.removeTone(buffer);
			String s = VietnameseTransformer.getTone(buffer);

			// Each tone key is matched as both lower and upper case (102/70 f, 115/83 s, 114/82 r,
			// 120/88 x, 106/74 j) and compared with a lowercase letter, so case does not matter.
			// If s already names that same letter, the word is reset to its toneless form and
			// check stays false, so handleKey then appends the key. For example, a word whose
			// getTone result is "s" loses its tone and gets a literal s.
			if (primaryCode == 102 || primaryCode == 70) {
				if (s.equals("f")) {
					buffer.replace(0, buffer.length(), stringBuilder.toString());
				} else {
					// Any other existing tone is handed to applyTone, whose result decides whether
					// the key counts as consumed.
					check = VietnameseTransformer.applyTone(primaryCode, buffer, stringBuilder);
				}
			} else if (primaryCode == 115 || primaryCode == 83) {
				if (s.equals("s")) {
					buffer.replace(0, buffer.length(), stringBuilder.toString());
				} else {
					check = VietnameseTransformer.applyTone(primaryCode, buffer, stringBuilder);
				}
			} else if (primaryCode == 114 || primaryCode == 82) {
				if (s.equals("r")) {
					buffer.replace(0, buffer.length(), stringBuilder.toString());
				} else {
					check = VietnameseTransformer.applyTone(primaryCode, buffer, stringBuilder);
				}
			} else if (primaryCode == 120 || primaryCode == 88) {
				if (s.equals("x")) {
					buffer.replace(0, buffer.length(), stringBuilder.toString());
				} else {
					check = VietnameseTransformer.applyTone(primaryCode, buffer, stringBuilder);
				}
			} else if (primaryCode == 106 || primaryCode == 74) {
				if (s.equals("j")) {
					buffer.replace(0, buffer.length(), stringBuilder.toString());
				} else {
					check = VietnameseTransformer.applyTone(primaryCode, buffer, stringBuilder);
				}
			} else if (primaryCode == 122 || primaryCode == 90) {
				// z (122/90) works the other way round: only when getTone already reports "z" does
				// the key go to applyTone; otherwise the tone is stripped and true is returned, so
				// the z is swallowed and never appended.
				if (s.equals("z")) {
					check = VietnameseTransformer.applyTone(primaryCode, buffer, stringBuilder);
				} else {
					buffer.replace(0, buffer.length(), stringBuilder.toString());
					check = true;
				}
			} else {
				// Keys that are not tone letters also reach applyTone; when it returns false the
				// caller appends the character.
				check = VietnameseTransformer.applyTone(primaryCode, buffer, stringBuilder);
			}
		}
		return check;
	}
	
	// Bỏ dấu móc/dấu trăng của các âm: ươu, quơ, thuơ, ươ, ưu, ưa, oă, ă, ơ, ư
	private static boolean removeHorn(int primaryCode, StringBuilder buffer, StringBuilder bufferClone, String s) {
		// Reverse of addHorn: it takes the horn or breve off in the same longest-first order and
		// keeps the first change whose trial copy parses as valid. Every path returns false, so
		// handleVowelKey reports the w as not consumed, and handleKey passes it on to
		// handleToneKey, whose result decides whether a literal w is appended.
		int index = bufferClone.toString().toLowerCase().indexOf("ươu");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'ư') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index) == 'Ư') {
				insertChar.append('U');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'ơ') {
				insertChar.append('o');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'Ơ') {
				insertChar.append('O');
			}
			if (bufferClone.toString().codePointAt(index + 2) == 'u') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index + 2) == 'U') {
				insertChar.append('U');
			}
			str.replace(index, index + 3, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 3, insertChar.toString());
				bufferClone.replace(index, index + 3, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
				return false;
			}
		}

		// As in addHorn, the q here (and the "th" in the next block) stays outside the replaced
		// range; only ơ goes back to o.
		index = bufferClone.toString().toLowerCase().indexOf("quơ");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index + 1) == 'u') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'U') {
				insertChar.append('U');
			}
			if (bufferClone.toString().codePointAt(index + 2) == 'ơ') {
				insertChar.append('o');
			} else if (bufferClone.toString().codePointAt(index + 2) == 'Ơ') {
				insertChar.append('O');
			}
			str.replace(index + 1, index + 3, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index + 1, index + 3, insertChar.toString());
				bufferClone.replace(index + 1, index + 3, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
				return false;
			}
		}

		index = bufferClone.toString().toLowerCase().indexOf("thuơ");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index + 2) == 'u') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index + 2) == 'U') {
				insertChar.append('U');
			}
			if (bufferClone.toString().codePointAt(index + 3) == 'ơ') {
				insertChar.append('o');
			} else if (bufferClone.toString().codePointAt(index + 3) == 'Ơ') {
				insertChar.append('O');
			}
			str.replace(index + 2, index + 4, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index + 2, index + 4, insertChar.toString());
				bufferClone.replace(index + 2, index + 4, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
				return false;
			}
		}

		// Both letters lose their marks: "tương" with w tries "tuong".
		index = bufferClone.toString().toLowerCase().indexOf("ươ");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'ư') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index) == 'Ư') {
				insertChar.append('U');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'ơ') {
				insertChar.append('o');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'Ơ') {
				insertChar.append('O');
			}
			str.replace(index, index + 2, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 2, insertChar.toString());
				bufferClone.replace(index, index + 2, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
				return false;
			}
		}
		//Bỏ dấu 'ưu'
		index = bufferClone.toString().toLowerCase().indexOf("ưu");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'ư') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index) == 'Ư') {
				insertChar.append('U');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'u') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'U') {
				insertChar.append('U');
			}
			str.replace(index, index + 2, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 2, insertChar.toString());
				bufferClone.replace(index, index + 2, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
				return false;
			}
		}
		//Bỏ dấu 'ưa'
		index = bufferClone.toString().toLowerCase().indexOf("ưa");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'ư') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index) == 'Ư') {
				insertChar.append('U');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'a') {
				insertChar.append('a');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'A') {
				insertChar.append('A');
			}
			str.replace(index, index + 2, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 2, insertChar.toString());
				bufferClone.replace(index, index + 2, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
				return false;
			}
		}
		//Bỏ dấu 'oă'
		index = bufferClone.toString().toLowerCase().indexOf("oă");
		// Only the ă goes back to a; the o is copied unchanged.
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'o') {
				insertChar.append('o');
			} else if (bufferClone.toString().codePointAt(index) == 'O') {
				insertChar.append('O');
			}
			if (bufferClone.toString().codePointAt(index + 1) == 'ă') {
				insertChar.append('a');
			} else if (bufferClone.toString().codePointAt(index + 1) == 'Ă') {
				insertChar.append('A');
			}
			str.replace(index, index + 2, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 2, insertChar.toString());
				bufferClone.replace(index, index + 2, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
				return false;
			}
		}
		//Bỏ dấu 'ă'
		index = bufferClone.toString().toLowerCase().indexOf("ă");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'ă') {
				insertChar.append('a');
			} else if (bufferClone.toString().codePointAt(index) == 'Ă') {
				insertChar.append('A');
			}
			str.replace(index, index + 1, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 1, insertChar.toString());
				bufferClone.replace(index, index + 1, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
				return false;
			}
		}
		//Bỏ dấu 'ơ'
		index = bufferClone.toString().toLowerCase().indexOf("ơ");
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'ơ') {
				insertChar.append('o');
			} else if (bufferClone.toString().codePointAt(index) == 'Ơ') {
				insertChar.append('O');
			}
			str.replace(index, index + 1, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 1, insertChar.toString());
				bufferClone.replace(index, index + 1, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
				return false;
			}
		}
		//Bỏ dấu 'ư'
		index = bufferClone.toString().toLowerCase().indexOf("ư");
		// This last case edits buffer when the result is valid but has no early return of its own;
		// it ends at the same false as every other path.
		if (index != -1) {
			StringBuilder str = new StringBuilder(buffer);
			StringBuilder insertChar = new StringBuilder();
			if (bufferClone.toString().codePointAt(index) == 'ư') {
				insertChar.append('u');
			} else if (bufferClone.toString().codePointAt(index) == 'Ư') {
				insertChar.append('U');
			}
			str.replace(index, index + 1, insertChar.toString());
			if (VietnameseTransformer.parse(str.toString()).isValid()) {
				buffer.replace(index, index + 1, insertChar.toString());
				bufferClone.replace(index, index + 1, insertChar.toString());
				VietnameseTransformer.restoreTone(s, buffer, bufferClone);
			}
		}

		return false;
	}

	// Xử lý các phím w, e, o, a để thêm hoặc bỏ dấu phụ: ư, ơ, ă, ê, ô, â
	private static boolean handleVowelKey(int primaryCode, StringBuilder buffer) {
		// Returns true when the key was consumed as a vowel-mark change. The tone is read and
		// removed once at the start; stringBuilderClone and stringClone keep that original state
		// even after buffer is edited, and each successful branch reapplies stringClone through
		// restoreTone. Keys other than w, e, o, a and their capitals go straight to the final
		// false.
		boolean check = true;
		StringBuilder stringBuilderClone = VietnameseTransformer.removeTone(buffer);
		String stringClone = VietnameseTransformer.getTone(buffer);
		
		if (primaryCode == 119 || primaryCode == 87) {
			// The w handlers run in order and stop at the first true: a leading w, then adding a
			// horn or breve, then removing one. removeHorn never returns true, so it can only
			// change buffer.
			if (handleLeadingW(primaryCode, buffer) || addHorn(primaryCode, buffer, stringBuilderClone, stringClone) || removeHorn(primaryCode, buffer, stringBuilderClone, stringClone)) {
				return check;
			}
		} else if (primaryCode == 101 || primaryCode == 69) {
			// Xử lý các âm : ê, Ê
			int index = stringBuilderClone.indexOf("e");
			// Searches here are case-sensitive on the toneless clone, so any lowercase e is tried
			// before any E, whatever their positions. For example, "vet" with e tries "vêt" and
			// keeps it if it is valid.
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "ê");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "ê");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			index = stringBuilderClone.indexOf("E");
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "Ê");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "Ê");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			// Trường hợp bỏ dấu: ê -> e; Ê -> E
			index = stringBuilderClone.indexOf("ê");
			// Undo: an existing ê goes back to e with no trial copy; only the current word's
			// validity is checked. There is no return here, so the method ends with false and the
			// e goes on to handleToneKey, after which handleKey may also append it.
			if (index != -1 && VietnameseTransformer.parse(buffer.toString()).isValid()) {
				buffer.replace(index, index + 1, "e");
				VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
			}
			// Both undo blocks use indices from the clone taken before any edit; each swaps
			// exactly one letter for one letter, so the positions still match.
			index = stringBuilderClone.indexOf("Ê");
			if (index != -1 && VietnameseTransformer.parse(buffer.toString()).isValid()) {
				buffer.replace(index, index + 1, "E");
				VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
			}
		} else if (primaryCode == 111 || primaryCode == 79) {
			// Xử lý các âm : ô, Ô
			int index = stringBuilderClone.indexOf("o");
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "ô");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "ô");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			index = stringBuilderClone.indexOf("O");
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "Ô");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "Ô");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			// Xử lý các âm : ơ, Ơ
			index = stringBuilderClone.indexOf("ơ");
			// An o that already has a horn is switched to ô, so o after "cơ" tries "cô".
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "ô");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "ô");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			index = stringBuilderClone.indexOf("Ơ");
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "Ô");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "Ô");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			// Xử lý trường hợp bỏ dấu: ô -> o, Ô -> O
			index = stringBuilderClone.indexOf("ô");
			// Undoing ô mirrors the e case: there is no trial copy and no return, so the key
			// continues to handleToneKey.
			if (index != -1 && VietnameseTransformer.parse(buffer.toString()).isValid()) {
				buffer.replace(index, index + 1, "o");
				VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
			}
			index = stringBuilderClone.indexOf("Ô");
			if (index != -1 && VietnameseTransformer.parse(buffer.toString()).isValid()) {
				buffer.replace(index, index + 1, "O");
				VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
			}
		} else if (primaryCode == 97 || primaryCode == 65) {
			// Xử lý các âm : â, Â
			int index = stringBuilderClone.indexOf("a");
			// A plain a becomes â first; an existing ă is switched to â further down.
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "â");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "â");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			index = stringBuilderClone.indexOf("A");
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "Â");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "Â");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			// Xử lý các âm : ă, Ă
			index = stringBuilderClone.indexOf("ă");
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "â");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "â");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			index = stringBuilderClone.indexOf("Ă");
			if (index != -1) {
				StringBuilder tempBuilder = new StringBuilder(buffer);
				tempBuilder.replace(index, index + 1, "Â");
				if (VietnameseTransformer.parse(tempBuilder.toString()).isValid()) {
					buffer.replace(index, index + 1, "Â");
					VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
					return check;
				}
			}
			// Trường hợp bỏ dấu: â -> a, Â -> A
			index = stringBuilderClone.indexOf("â");
			// Undo â to a, leaving the key for handleToneKey as with e and o.
			if (index != -1 && VietnameseTransformer.parse(buffer.toString()).isValid()) {
				buffer.replace(index, index + 1, "a");
				VietnameseTransformer.restoreTone(stringClone, buffer, buffer);
			}
			index = stringBuilderClone.indexOf("Â");
			if (index != -1 && VietnameseTransformer.parse(buffer.toString()).isValid()) {
				buffer.replace(index, index + 1, "A");
				VietnameseTransformer.restoreTone(stringClone, buffer, VietnameseTransformer.removeTone(buffer));
			}
		}
		return false;
	}

	// Xử lý w ở đầu từ: w -> ư, W -> Ư; ưw -> w; Ưw -> W
	private static boolean handleLeadingW(int primaryCode, StringBuilder buffer) {
		// Returns true only for the four cases it handles, which are judged on the whole buffer.
		// An empty buffer plus w gives ư or Ư. A buffer that is exactly ư or Ư plus either w key
		// gives a plain w whose case follows the existing letter, not the key, so "Ư" with
		// lowercase w becomes "W". Any longer word returns false, and addHorn is tried next.
		boolean check = true;
		if (buffer.length() == 0 && primaryCode == 119) {
			buffer.append(String.valueOf('ư'));
			lastKey = primaryCode;
		} else if (buffer.length() == 0 && primaryCode == 87) {
			buffer.append(String.valueOf('Ư'));
			lastKey = primaryCode;
		} else if (buffer.length() == 1 && (primaryCode == 119 || primaryCode == 87) && buffer.toString().equals("ư")) {
			// The ư is replaced rather than kept, so typing w twice at the start of a word leaves
			// just the letter w.
			buffer.deleteCharAt(0);
			buffer.append(String.valueOf('w'));
			lastKey = primaryCode;
		} else if (buffer.length() == 1 && (primaryCode == 119 || primaryCode == 87) && buffer.toString().equals("Ư")) {
			buffer.deleteCharAt(0);
			buffer.append(String.valueOf('W'));
			lastKey = primaryCode;
		}else{
			check = false;
		}
		return check;
	}

	// Xử lý chữ 'd' -> 'đ'
	// d + d -> đ; đ + d -> dd
	private static void handleDKey(int primaryCode, StringBuilder buffer) {
		// Handles the key completely: it converts a d to đ, undoes a đ, or appends the typed
		// letter; handleKey does nothing more afterwards. An empty buffer simply receives the
		// typed letter.
		if (buffer.length() > 0) {
			int lastIndex = buffer.length() - 1;
			char lastChar = buffer.charAt(lastIndex);
			//Trường hợp nếu kí tự cuối cùng là 'd'
			if (lastChar == 'd') {
				// A trailing d becomes đ; the case of the existing letter decides the result, so
				// "d" followed by D gives "đ".
				buffer.deleteCharAt(lastIndex);
				buffer.append(String.valueOf('đ'));
			} else if (lastChar == 'D') {
				buffer.deleteCharAt(lastIndex);
				buffer.append(String.valueOf('Đ'));
				//Trường hợp nếu kí tự cuối cùng là 'đ'
			} else if (lastChar == 'đ') {
				// Undo: a trailing đ goes back to d and the typed key is added after it, so "đ"
				// plus d gives "dd" and "đ" plus D gives "dD".
				buffer.deleteCharAt(lastIndex);
				buffer.append(String.valueOf('d'));
				if (primaryCode == 'd' || primaryCode == 100) {
					buffer.append(String.valueOf('d'));
				} else if (primaryCode == 'D' || primaryCode == 68) {
					buffer.append(String.valueOf('D'));
				}
			} else if (lastChar == 'Đ') {
				// Same for Đ: it is replaced by a capital D, followed by the key in its own case.
				buffer.deleteCharAt(lastIndex);
				buffer.append(String.valueOf('D'));
				if (primaryCode == 'd' || primaryCode == 100) {
					buffer.append(String.valueOf('d'));
				} else if (primaryCode == 'D' || primaryCode == 68) {
					buffer.append(String.valueOf('D'));
				}
			} else {
				//Trường hợp kí tự bất kì
				if(VietnameseTransformer.parse(buffer.toString()).isValid()){
					// When the last letter is something else and the word is valid, the first
					// lowercase d anywhere in the word becomes đ, with no check that the new word
					// is valid; a D is tried only if there is no lowercase d. For example, "dong"
					// plus d becomes "đong".
					int index = buffer.indexOf("d");
					if (index != -1) {
						buffer.deleteCharAt(index);
						buffer.insert(index, String.valueOf('đ'));
					} else {
						index = buffer.indexOf("D");
						if (index != -1) {
							buffer.deleteCharAt(index);
							buffer.insert(index, String.valueOf('Đ'));
						} else {
							// The word has no d of either case, so the key is appended like any
							// other letter.
							buffer.append(String.valueOf((char) primaryCode));
						}
					}					
				}else{
					// An invalid word never gets a đ from an earlier d; the key is just appended.
					buffer.append(String.valueOf((char) primaryCode));
				}
			}
		} else {
			buffer.append(String.valueOf((char) primaryCode));
		}
	}
}
