/*
 * Places Vietnamese tone marks typed as the letters f, s, r, x and j, strips tone marks, and
 * checks whether typed text is an accepted syllable or a leading consonant cluster. All data lives
 * in static tables built during class initialization: syllable and consonant sets, per-vowel
 * variant sets, five tone sets, and toneVariantTable, which maps a plain vowel group or rhyme to
 * its five toned spellings. applyTone searches a reference string for the longest table key and
 * writes the toned spelling into a second buffer at the same index. restoreTone turns a one-letter
 * tone key, such as the one getTone returns, into the input applyTone expects. parse tests a
 * word's prefixes against the syllable and initial-consonant sets and calls removeTone to test the
 * untoned word. Each static block fills a collection declared above it, so the declaration order
 * must be kept.
 */
package com.android.inputmethod.vietnamese;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Holds only static members. No method changes a table after class initialization, so calls share
 * read-only data and keep no state between them.
 */
public class VietnameseTransformer {

	/**
	 * Plain rhymes written without an initial consonant, all in lower case, because
	 * isValidSyllable lower-cases its argument before the lookup; an upper-case entry here could
	 * never match. Repeated entries such as "uan" and "uyt" collapse to one member once copied
	 * into validSyllables.
	 */
	private final static String[] syllables = new String[]{
	"a", "ac", "ach", "ai", "am", "an", "ang", "anh", "ao", "ap", "at", "au", "ay",
	"ă", "ăc", "ăk", "ăm", "ăn", "ăng", "ăp", "ăt",
	"â", "âc", "âm", "ân", "âng", "âp", "ât", "âu", "ây",
	"e", "ec", "em", "en", "eng", "eo",	"ep", "et",
	"ê", "êc", "êch", "êm", "ên", "ênh", "êp", "êt", "êu",						
	"i", "ia", "ie", "ic", "ich", "iê", "iêc", "iêm", "iên", "iêng", "iêp", "iêt", "iêu", "im", "in", "ip", "inh", "it", "iu",
	"o", "oa", "oac", "oai", "oach", "oam", "oan", "oang", "oap", "oanh", "oat", "oay", "oă", "oăc", "oăm", "oăn", "oăp", "oăng", "oăt", "oc", "oe", "oet", "oem", "oen", "oec", "oi", "om", "on", "ong", "oo", "ooc", "oong", "op", "ot",
	"ô", "ôc", "ôi", "ôm", "ôn", "ông", "ôp", "ôt",
	"ơ", "ơi", "ơm", "ơn", "ơp", "ơt",
	"u", "ua", "uan", "uap", "uang", "uan", "uanh", "uay", "uat", "uâ", "uân", "uât", "uây", "uâng", "uc", "uê", "uêc", "uên", "uêch", "uêt", "uênh", "ue", "ueo", "uen", "uet", "ui", "um", "un", "ung", "uô", "uou", "uo", "uôc", "uôm", "uôn", "uôi", "uôt", "uông", "uơ", "up", "ut",
	"uy", "uya", "uyê", "uyc", "uyên", "uyp", "uyêt",	"uyt", "uych", "uyn", "uyt",
	"ư", "ưa", "uynh", "ưc", "ưm", "ưn", "ưng", "ươ", "ươi", "ươm", "ươn", "ươp", "ươt", "ương", "ươu", "ưu", "ưt", "ưi",
	"y", "yê", "yên", "yêt", "yêu", "yêng", "yêm",
	"ak", "iec", "iem", "ien, ieng", "iep", "iet", "ieu", "uec", "uech", "uenh", 
	"uoc", "uom", "uon", "uoi", "uot, uong", "uo", "uyen, uye", "uyet",
	"uoi", "uom", "uon", "uop", "uot, uong", "uou", "uu",
	"yen", "yet", "yeu,yeng", "yem"
	};
	
	/* Make hash set to store all values of syllables array */	
	private final static HashSet<String> validSyllables = new HashSet<String>(Arrays.asList(syllables));
		
	/**
	 * Toned spellings grouped per rhyme, usually the grave, acute, hook, tilde and dot-below forms
	 * followed by the plain form; groups ending in c, ch, p or t mostly list only the acute,
	 * dot-below and plain forms. A few groups include an initial cluster such as "gia" or "gie",
	 * which lets parse treat a word like "giè" as a syllable even though it starts with a
	 * consonant.
	 */
	private final static String[] accentedSyllables = new String[]{
		"gia\u0300", "gia\u0301", "gia\u0309", "gia\u0303", "gia\u0323", "\bgia",
		"qua\u0300", "qua\u0301", "qua\u0309", "qua\u0303", "qua\u0323", "\bqua",
		"giè", "gié", "giẻ", "giẽ", "giẹ", "gie",
		"ác", "ạc", "ac", 
		"ách","ạch", "ach", 
		"ài", "ái", "ải", "ãi", "ại", "ai",
		"àm", "ám", "ảm", "ãm", "ạm", "am", 
		"àn", "án", "ản", "ãn", "ạn", "an",
		"àng", "áng", "ảng", "ãng", "ạng", "ang",
		"ành", "ánh", "ảnh", "ãnh", "ạnh", "anh",
		"ào", "áo", "ảo", "ão", "ạo", "ao",
		"áp", "ạp", "ap", 
		"át","ạt", "at",
		"àu", "áu", "ảu", "ãu", "ạu", "au",
		"ày", "áy", "ảy", "ãy", "ạy", "ay",
		"ằm", "ắm", "ẳm", "ẵm", "ặm", "ăm",
		"ắp", "ặp", "ăp",
		"ằn", "ắn", "ẳn", "ẵn", "ặn", "ăn",
		"ắt", "ặt", "ăt",
		"ằng", "ắng", "ẳng", "ẵng", "ặng", "ăng",
		"ắc", "ặc", "ăc",
		"ăk",
		"ầm", "ấm", "ẩm", "ẫm", "ậm", "âm",
		"ấp", "ập", "âp",
		"ần", "ấn", "ẩn", "ẫn", "ận", "ân",
		"ất", "ật", "ât",
		"ầng", "ấng", "ẩng", "ẫng", "ậng", "âng",
		"ầy", "ấy", "ẩy", "ẫy", "ậy", "ây",
		"ầu", "ấu", "ẩu", "ẫu", "ậu", "âu",
		"ấc", "ậc", "âc", 
		"éc", "ẹc", "ec",
		"èm", "ém", "ẻm", "ẽm", "ẹm", "em",
		"èn", "én", "ẻn", "ẽn", "ẹn", "en",
		"èng", "éng", "ẻng", "ẽng", "ẹng", "eng",
		"èo", "éo", "ẻo", "ẽo", "ẹo", "eo",
		"ép", "ẹp", "ep",
		"ét", "ẹt", "et",
		"ềm", "ếm", "ểm", "ễm", "ệm", "êm",
		"ếp", "ệp", "êp", 
		"ền", "ến", "ển", "ễn", "ện", "ên",
		"ết", "ệt", "êt",
		"ềnh", "ếnh", "ểnh", "ễnh", "ệnh", "ênh",
		"ếch", "ệch", "êch", 
		"ều", "ếu", "ểu", "ễu", "ệu", "êu",
		"ìe", "íe", "ỉe", "ĩe", "ịe", "ie",
		"ích", "ịch", "ich",
		"ìm", "ím", "ỉm", "ĩm", "ịm", "im",
		"ìn", "ín", "ỉn", "ĩn", "ịn", "in",
		"ình", "ính", "ỉnh", "ĩnh", "ịnh", "inh",
		"íp", "ịp", "ip",
		"ít", "ịt", "it",
		"ìu", "íu", "ỉu", "ĩu", "ịu", "iu",
		"íc", "ịc", "ic",
		"ìa", "ía", "ỉa", "ĩa", "ịa", "ia",
		"ăm", "iê\u0300m", "iê\u0301m", "iê\u0309m", "iê\u0303m", "iê\u0323m", "iêm",
		"iếp", "iê\u0323p", "iêp",
		"iê\u0300n", "iến", "iển", "iễn", "iện", "iên",
		"iê\u0301t", "iệt", "iêt",
		"iềng", "iếng", "iểng", "iễng", "iệng", "iêng",
		"iều", "iếu", "iểu", "iễu", "iệu", "iêu",
		"iếc", "iệc", "iêc",
		"óc", "ọc", "oc",
		"òi", "ói", "ỏi", "õi", "ọi", "oi",
		"òm", "óm", "ỏm", "õm", "ọm", "om",
		"òn", "ón", "ỏn", "õn", "ọn", "on",
		"òng", "óng", "ỏng", "õng", "ọng", "ong",
		"óp", "ọp", "op",
		"ót", "ọt", "ot",
		"òa", "óa", "ỏa", "õa", "ọa", "oa",
		"oác", "oạc", "oac", 
		"oách", "oạch", "oach",
		"oài", "oái", "oải", "oãi", "oại", "oai",
		"oàm", "oám", "oảm", "oãm", "oạm", "oam",
		"oàn", "oán", "oản", "oãn", "oạn", "oan",
		"oàng", "oáng", "oảng", "oãng", "oạng", "oang",
		"oành", "oánh", "oảnh", "oãnh", "oạnh", "oanh",
		"oáp", "oạp", "oap",
		"oát", "oạt", "oat",
		"oày", "oáy", "oảy", "oãy", "oạy", "oay",
		"òe", "óe", "ỏe", "oẽ", "ọe", "oe",
		"oèn", "oén", "oẻn", "oẽn", "oẹn", "oen",
		"oét", "oẹt", "oet",
		"oéc", "oẹc", "oec",
		"oóc", "oọc", "ooc",
		"oòng", "oóng", "oỏng", "oõng", "oọng", "oong",
		"oằng", "oắng", "oẳng", "oẵng", "oặng", "oăng",
		"oằn", "oắn", "oẳn", "oẵn", "oặn", "oăn",
		"oằm", "oắm", "oẳm", "oẵm", "oặm", "oăm",
		"oăp", "oắt", "oặt", "oăt",
		"oắc", "oặc", "oăc",
		"oè", "oé", "oẻ", "oẽ", "oẹ", "oe",
		"oen", "oèo", "oéo", "oẻo", "oẽo", "oẹo", "oeo",
		"oét", "oẹt", "oet", "oem",
		"ồm", "ốm", "ổm", "ỗm", "ộm", "ôm",
		"ốp", "ộp", "ôp",
		"ồn", "ốn", "ổn", "ỗn", "ộn", "ôn",
		"ồng", "ống", "ổng", "ỗng", "ộng", "ông",
		"ốc", "ộc", "ôc",
		"ồi", "ối", "ổi", "ỗi", "ổi", "ôi",
		"ốt", "ột", "ôt",
		"ờm", "ớm", "ởm", "ỡm", "ợm", "ơm",
		"ớp", "ợp", "ơp",
		"ờn", "ớn", "ởn", "ỡn", "ợn", "ơn",
		"ời", "ới", "ởi", "ỡi", "ợi", "ơi",
		"ớt", "ợt", "ơt",
		"úc", "ục", "uc",
		"ùi", "úi", "ủi", "ũi", "ụi", "ui",
		"ùm", "úm", "ủm", "ũm", "ụm", "um",
		"ùn", "ún", "ủn", "ũn", "ụn", "un",
		"ùng", "úng", "ủng", "ũng", "ụng", "ung",
		"úp", "ụp", "up",
		"út", "ụt", "ut",
		"uỳ", "uý", "uỷ", "uỹ", "uỵ", "uy",
		"ùa", "úa", "ủa", "ũa", "ụa", "ua",
		"uac", "uach", "uai", "uam",
		"uàn", "uán", "uản", "uãn", "uạn", "uan",
		"uàng", "uáng", "uảng", "uãng", "uạng", "uang",
		"uanh", "uao", "uap", "uát", "uạt", "uat",
		"uau quàu",
		"uày", "uáy", "uảy", "uãy", "uạy", "uay",
		"uéc", "uẹc", "uec", "uem",
		"uèn", "uén", "uẻn", "uẽn", "uẹn", "uen",
		"ueng", "ueo", "uep", "uet",
		"uồm", "uốm", "uổm", "uỗm", "uộm", "uôm", 
		"uờ", "uớ", "uở ", "uỡ", "uợ", "uơ", 
		"uốt", "uột", "uôt", 
		"uồn", "uốn", "uổn", "uỗn", "uộn", "uôn", 
		"uồng", "uống", "uổng", "uỗng", "uộng", "uông",
		"uồi", "uối", "uổi", "uỗi", "uội", "uôi", 
		"uốc", "uộc", "uôc", 
		"uần", "uấn", "uẩn", "uẫn", "uận", "uân",
		"uất", "uật", "uât",
		"uầy", "uấy", "uẩy", "uẫy", "uậy", "uây",
		"uầng", "uấng", "uẩng", "uẫng", "uậng", "uâng",
		"uề", "uê\u0301", "uể", "uễ", "uê\u0323", "uê",
		"uê\u0301ch", "uê\u0323ch", "uêch",
		"uền", "uến", "uển", "uễn", "uện", "uên",
		"uềnh", "uếnh", "uểnh", "uễnh", "uệnh", "uênh",
		"uết", "uệt", "uêt",
		"uýnh", "uỷnh", "uỹnh", "uỵnh", "uynh",
		"uỳa", "uýa", "uỷa", "uỹa", "uỵa", "uya",
		"uyền", "uyến", "uyển", "uyễn", "uyện", "uyên",
		"uyết", "uyệt", "uyêt",
		"ừn", "ư\u0301n", "ửn", "ữn", "ựn", "ưn",
		"ừm", "ứm", "ửm", "ữm", "ựm", "ưm",
		"ứt", "ựt", "ưt",
		"ừng", "ứng", "ửng", "ững", "ựng", "ưng",
		"ừi", "ứi", "ửi", "ữi", "ựi", "ưi",
		"ừa", "ứa", "ửa", "ữa", "ựa", "ưa",
		"ừu", "ứu", "ửu", "ữu", "ựu", "ưu",
		"ức", "ực", "ưc",
		"ươ\u0300m", "ươ\u0301m", "ươ\u0309m", "ươ\u0303m", "ươ\u0323m", "ươm",
		"ươ\u0301p", "ươ\u0323p", "ươp",
		"ườn", "ướn", "ưởn", "ưỡn", "ượn", "ươn",
		"ướt", "ượt", "ươt",
		"ường", "ướng", "ưởng", "ưỡng", "ượng", "ương",
		"ười", "ưới", "ưởi", "ưỡi", "ượi", "ươi",
		"ườu", "ướu", "ưởu", "ưỡu", "ượu", "ươu",
		"ước", "ược", "ươc",
		"yềm", "yê\u0301m", "yê\u0309m", "yễm", "yệm", "yêm",
		"yền", "yến", "yển", "yễn", "yện", "yên",
		"yết", "yệt", "yêt",
		"yềng", "yếng", "yểng", "yễng", "yệng", "yêng",
		"yều", "yếu", "yểu", "yễu", "yệu", "yêu",
		"iéc", "iẹc", "iec",
		"ièm", "iém", "iẻm", "iẽm", "iẹm", "iem",
		"ièn", "ién", "iẻn", "iẽn", "iẹn", "ien",
		"ièng", "iéng", "iẻng", "iẽng", "iẹng", "ieng",
		"iép", "iẹp", "iep",
		"iét", "iẹt", "iet",
		"ièu", "iéu", "iẻu", "iẽu", "iẹu", "ieu",
		"uéc", "uẹc", "uec",
		"uéch", "uẹch", "uech",
		"uènh", "uénh", "uẻnh", "uẽnh", "uẹnh", "uenh",
		"uóc", "uọc", "uoc",
		"uòm", "uóm", "uỏm", "uõm", "uọm", "uom",
		"uòn", "uón", "uỏn", "uõn", "uọn", "uon",
		"uòi", "uói", "uỏi", "uõi", "uọi", "uoi",
		"uòng", "uóng", "uỏng", "uõng", "uọng", "uong",
		"ùo", "úo", "ủo", "ũo", "ụo", "uo",
		"uỳe", "uýe", "uỷe", "uỹe", "uỵe", "uye",
		"uỳen", "uýen", "uỷen", "uỹen", "uỵen", "uyen",
		"uýet", "uỵet", "uyet",
		"uóp", "uọp", "uop",
		"uòng", "uóng", "uỏng", "uõng", "uọng", "uong",
		"uót", "uọt", "uot",
		"uòu", "uóu", "uỏu", "uõu", "uọu", "uou",
		"ùu", "úu", "ủu", "ũu", "ụu", "uu",
		"yèn", "yén", "yẻn", "yẽn", "yẹn", "yen",
		"yét", "yẹt", "yet",
		"yèu", "yéu", "yẻu", "yẽu", "yẹu", "yeu",
		"yèng", "yéng", "yẻng", "yẽng", "yẹng", "yeng",
		"yèm", "yém", "yẻm", "yẽm", "yẹm", "yem",
		"à", "á", "ả", "ã", "ạ", "a",
		"ằ", "ắ", "ẳ", "ẵ", "ặ", "ă",
		"ầ", "ấ", "ẩ", "ẫ", "ậ", "â",
		"ò", "ó", "ỏ", "õ", "ọ", "o",
		"ồ", "ố", "ổ", "ỗ", "ộ", "ô",
		"ờ", "ớ", "ở", "ỡ", "ợ", "ơ",
		"ù", "ú", "ủ", "ũ", "ụ", "u",
		"ừ", "ứ", "ử", "ữ", "ự", "ư",
		"è", "é", "ẻ", "ẽ", "ẹ", "e",
		"ề", "ế", "ể", "ễ", "ệ", "ê",
		"ì", "í", "ỉ", "ĩ", "ị", "i",
		"ỳ", "ý", "ỷ", "ỹ", "ỵ", "y",
		"iề", "iế", "iể", "iễ", "iệ", "iê",
		"oằ", "oắ", "oẳ", "oẵ", "oặ", "oă",
		"oè", "oé", "oẻ", "oẽ", "oẹ", "oe",
		"oò", "oó", "oỏ", "oõ", "oọ", "oo",
		"uầ", "uấ", "uẩ", "uẫ", "uậ", "uâ",
		"uề", "uế", "uể", "uễ", "uệ", "uê",
		"ùe", "úe", "ủe", "ũe", "ụe", "ue",
		"uồ", "uố", "uổ", "uỗ", "uộ", "uộ",
		"uờ", "uớ", "uở", "uỡ", "uợ", "uơ",
		"ườ", "ướ", "ưở", "ưỡ", "ượ", "ươ",
		"yề", "yế", "yể", "yễ", "yệ", "yê",
		"giừ", "giứ", "giử", "giũ", "giự", "giư",
		"giừa", "giứa", "giửa", "giũa", "giựa", "giưa",
		"giừo", "giứo", "giửo", "giũo", "giựo", "giưo",
		"giừi", "giứi", "giửi", "giũi", "giựi", "giưi"
		};
	
	/**
	 * Built only so the static block below can copy it into validSyllables; nothing else in the
	 * class reads it.
	 */
	private final static HashSet<String> accentedSyllableSet = new HashSet<String>(Arrays.asList(accentedSyllables));
	
	static {
		// Static initializers run in textual order, so this block must stay below the declarations
		// of both validSyllables and accentedSyllableSet. Once it has run, isValidSyllable accepts
		// "án" as readily as "an".
		validSyllables.addAll(accentedSyllableSet);
	}

	/**
	 * Stored in upper case; isInitialConsonant upper-cases its input, so "ngh", "Ngh" and "NGH"
	 * all match. Multi-letter clusters let parse keep growing a consonant run: for "nghe" the
	 * prefixes "n", "ng" and "ngh" all match, which leaves the last consonant index at 2.
	 */
	private final static String[] initialConsonants = new String[] {"B", "C", "CH", "D", "Đ", "G", "GH", "H", "K", "KH", 
		"L", "M", "N", "NG", "NGH", "NH", "P", "PH", "Q", "R", "S", "T", "TH", "TR", "V", "X", "DZ", "Z"};
	/**
	 * Lookups need the upper-case spelling that initialConsonants uses, which isInitialConsonant
	 * supplies by upper-casing its argument.
	 */
	private final static HashSet<String> initialConsonantSet = new HashSet<String>
		(Arrays.asList(initialConsonants));
	
	/**
	 * Upper-case like initialConsonants, so a lookup against finalConsonantSet needs an
	 * upper-cased argument to match.
	 */
	private final static String[] finalConsonants = new String[] {"C", "CH", "G", "M", "N", "NG", "NH", "T", "Z"};
	private final static HashSet<String> finalConsonantSet = new HashSet<String>
		(Arrays.asList(finalConsonants));
	
	/**
	 * The list names "ư" twice; building the set keeps one copy, so vowelBaseSet ends with 16
	 * distinct members from these 17 entries.
	 */
	private final static String[] vowelBases = new String[] {"ươu", "ươ", "uơ", "ưu", "ưa",  "oă", "a", "ă", "â", 
										"o",  "ô", "ơ", "e", "ê", "u", "ư", "ư"};
	private final static HashSet<String> vowelBaseSet = new HashSet<String>
		(Arrays.asList(vowelBases));
	
	/**
	 * Each variant set holds a base vowel and its five toned forms, one precomposed character
	 * each. removeTone maps every member back to the base. A letter must belong to only
	 * one set; otherwise two loops would both write to its position and the later loop would win.
	 */
	private final static HashSet<String> aVariants
	= new HashSet<String>(Arrays.asList(new String[] {"a", "à", "á", "ả", "ã", "ạ"}));
	/**
	 * removeTone writes "Ă" or "ă" at the first position where each of these six letters occurs,
	 * so a breve survives while its tone is dropped.
	 */
	private final static HashSet<String> breveAVariants
	= new HashSet<String>(Arrays.asList(new String[] {"ă", "ằ", "ắ", "ẳ", "ẵ", "ặ"}));
	/**
	 * Circumflex-a group: removeTone turns "ấ" into "â" and "Ấ" into "Â".
	 */
	private final static HashSet<String> circumflexAVariants
	= new HashSet<String>(Arrays.asList(new String[] {"â", "ầ", "ấ", "ẩ", "ẫ", "ậ"}));
	
	/**
	 * Plain o group: removeTone writes "O" or "o" back, depending on the case of the letter it
	 * replaces.
	 */
	private final static HashSet<String> oVariants
	= new HashSet<String>(Arrays.asList(new String[] {"o", "ò", "ó", "ỏ", "õ", "ọ"}));
	/**
	 * Circumflex-o group: "ố" falls back to "ô", so the circumflex stays while the tone goes.
	 */
	private final static HashSet<String> circumflexOVariants
	= new HashSet<String>(Arrays.asList(new String[] {"ô", "ồ", "ố", "ổ", "ỗ", "ộ"}));
	/**
	 * Horn-o group: removeTone writes "Ơ" or "ơ" back.
	 */
	private final static HashSet<String> hornOVariants
	= new HashSet<String>(Arrays.asList(new String[] {"ơ", "ờ", "ớ", "ở", "ỡ", "ợ"}));
	
	/**
	 * Plain e group: removeTone writes "E" or "e" back.
	 */
	private final static HashSet<String> eVariants
	= new HashSet<String>(Arrays.asList(new String[] {"e", "è", "é", "ẻ", "ẽ", "ẹ"}));
	/**
	 * Circumflex-e group: "ế" falls back to "ê", keeping the circumflex.
	 */
	private final static HashSet<String> circumflexEVariants
	= new HashSet<String>(Arrays.asList(new String[] {"ê", "ề", "ế", "ể", "ễ", "ệ"}));
	
	/**
	 * Plain u group: removeTone writes "U" or "u" back.
	 */
	private final static HashSet<String> uVariants
	= new HashSet<String>(Arrays.asList(new String[] {"u", "ù", "ú", "ủ", "ũ", "ụ"}));
	/**
	 * Horn-u group: "ứ" falls back to "ư", keeping the horn.
	 */
	private final static HashSet<String> hornUVariants
	= new HashSet<String>(Arrays.asList(new String[] {"ư", "ừ", "ứ", "ử", "ữ", "ự"}));
	
	/**
	 * i group: removeTone writes "I" or "i" back.
	 */
	private final static HashSet<String> iVariants
	= new HashSet<String>(Arrays.asList(new String[] {"i", "ì", "í", "ỉ", "ĩ", "ị"}));
	/**
	 * y group: removeTone writes "Y" or "y" back.
	 */
	private final static HashSet<String> yVariants
	= new HashSet<String>(Arrays.asList(new String[] {"y", "ỳ", "ý", "ỷ", "ỹ", "ỵ"}));
	
	/* Grave Tone is the group of vowel variants or the combination of variants that remain the same after 
	 * you apply Grave Tone on them.
	 */
	private final static HashSet<String> graveTones
	= new HashSet<String>(Arrays.asList(new String[] {
			"à",
			"ằ",
			"ầ",
			"è",
			"ề",
			"ì",
			"ò",
			"ồ",
			"ờ",
			"ù",
			"ừ",
			"ỳ"}));
	
	/* Similarly to above Acute Tone is group of vowel variants or the combination of variants that remain
	 * the same after you apply Acute Tone on them.
	 * */
	private final static HashSet<String> acuteTones
	= new HashSet<String>(Arrays.asList(new String[] {
			"á",
			"ắ",
			"ấ",
			"é",
			"ế",
			"í",
			"ó",
			"ố",
			"ớ",
			"ú",
			"ứ",
			"ý"}));
	
	/* Similarly to above Hook Tone is group of vowel variants or the combination of variants that remain
	 * the same after you apply Hook Tone on them.
	 * */
	private final static HashSet<String> hookTones
	= new HashSet<String>(Arrays.asList(new String[] {
			"ả",
			"ẳ",
			"ẩ",
			"ẻ",
			"ể",
			"ỉ",
			"ỏ",
			"ổ",
			"ở",
			"ủ",
			"ử",
			"ỷ"}));
	
	/* Similarly to above Tilde Tone is group of vowel variants or the combination of variants that remain
	 * the same after you apply Tilde Tone on them.
	 * */
	private final static HashSet<String> tildeTones
	= new HashSet<String>(Arrays.asList(new String[] {
			"ã",
			"ẵ",
			"ẫ",
			"ẽ",
			"ễ",
			"ĩ",
			"õ",
			"ỗ",
			"ỡ",
			"ũ",
			"ữ",
			"ỹ"}));
	
	/* Similarly to above Dot Below Tone is group of vowel variants or the combination of variants that remain
	 * the same after you apply Dot Below Tone on them.
	 * */
	private final static HashSet<String> dotBelowTones
	= new HashSet<String>(Arrays.asList(new String[] {
			"ạ",
			"ặ",
			"ậ",
			"ẹ",
			"ệ",
			"ị",
			"ọ",
			"ộ",
			"ợ",
			"ụ",
			"ự",
			"ỵ"}));
	

	/**
	 * Applies a tone mark according to the specified toneMarkInput.
	 * @param toneMarkInput the character of the tone mark received from the input device
	 * @param data the text to change
	 * @param version the text in which the syllable to change is looked up
	 * @return true if the tone mark being applied successfully
	 */
	public static boolean applyTone(int toneMarkInput, StringBuilder data, StringBuilder version) {
		// loop through all the tones to figure out the combination that exists in the data so far
		boolean valid = true;
		// Longest key matched so far. Starting from "" means the first match of any length
		// replaces it.
		String tone = "";
		boolean found = false;
		// Index in version of the chosen key. The same index is overwritten in data, so the two
		// buffers must line up.
		int pos = 0;
		// Table keys are lower case, so searching a lower-cased copy lets "BAN" find "an".
		String ver = version.toString().toLowerCase();
		// Original-case copy, read later to carry upper case over to the toned spelling.
		String u_ver = version.toString();
		String key = "";
		// Picks the longest key present anywhere in version. For "ban", both "a" and "an" occur at
		// index 1, and "an" wins. Keys of equal length tie, and the strict comparison keeps
		// whichever one HashMap iteration reaches first, an order HashMap does not define. "quan"
		// holds both "qua" at 0 and "uan" at 1, yet either gives "quàn" for 'f', since "quà"+"n"
		// and "q"+"uàn" spell the same.
		for (String t : toneVariantTable.keySet()) {
			// indexOf reports only the first occurrence, so in "anan" the key "an" is taken at
			// index 0 and the second "an" is never toned.
			int p = ver.indexOf(t);
			if (p != -1) {
				found = true;
				// With a strict comparison, a later key of the same length never displaces an
				// earlier one.
				if (t.length() > tone.length()) {
					tone = t;
					pos = p;
				}
			}
		}

		if (found) {
			// Every value was created as an anonymous HashMap subclass, so this cast succeeds.
			HashMap<String, String> subTones = (HashMap<String, String>) toneVariantTable.get(tone);
			// Upper- and lower-case letters select the same tone. f, s, r, x and j stand for
			// grave, acute, hook, tilde and dot below, the same pairing getTone returns. Any
			// other input leaves key empty and ends in a false return.
			switch (toneMarkInput) {
			case 'f':
			case 'F':
				key = "f";
				break;
			case 's':
			case 'S':
				key = "s";
				break;
			case 'r':
			case 'R':
				key = "r";
				break;
			case 'x':
			case 'X':
				key = "x";
				break;
			case 'j':
			case 'J':
				key = "j";
				break;
			default:
				key = "";
			}
			// Every inner map in the table lists all five tone keys, so a non-empty key finds a
			// value. That value is "" for the tones a closed rhyme cannot take, and this line uses
			// "" directly when toneMarkInput was not a tone letter.
			String replacedWord = key.length() > 0 ? subTones.get(key) : "";
			StringBuffer buffer = new StringBuffer(replacedWord);
			// Copies case letter by letter from the matched span of version. For "Ban" with 's',
			// "an" matches at 1 and neither letter is upper case, so "án" stays as it is; for
			// "BAN" both are, giving "ÁN". version needs at least as many chars from pos as the
			// toned spelling has, or charAt throws.
			for (int i = 0; i < buffer.length(); i++) {
				if (Character.isUpperCase(u_ver.charAt(pos + i))) {
					buffer.replace(i, i + 1, "" + (Character.toUpperCase(buffer.charAt(i))));
				}
			}
			replacedWord = buffer.toString();
			// Empty means either the input was not a tone letter or the rhyme has no form for that
			// tone. data then stays as it was, and false reports it.
			if (replacedWord != null && replacedWord.length() > 0) {
				// Overwrites data from pos for the length of the toned spelling, using an index
				// found in version. Passing one builder as both data and version works because ver
				// and u_ver were copied out before this write. Example: data and version both
				// "ban" with 's' leave data as "bán".
				data.replace(pos, pos + replacedWord.length(), replacedWord);
			} else {
				valid = false;
			}
		} else {
			// No key occurs in version at all, as in "bc", so nothing is written.
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Applies the tone mark named by a tone key ("f", "s", "r", "x" or "j").
	 */
	public static boolean restoreTone(String tone, StringBuilder data, StringBuilder version) {
		// The comparison is case-sensitive, unlike applyTone, which also accepts upper-case
		// letters. "F", or the "z" that getTone returns when no tone is found, falls through
		// to false and data is not touched.
		int toneMarkInput = 0;
		if (tone.equals("f")) {
			toneMarkInput = 'f';
		} else if(tone.equals("s")) {
			toneMarkInput = 's';
		} else if(tone.equals("r")) {
			toneMarkInput = 'r';
		} else if(tone.equals("x")) {
			toneMarkInput = 'x';
		} else if(tone.equals("j")) {
			toneMarkInput = 'j';
		} else {
			return false;
		}
	
		// The char literal widens to the int applyTone takes. Round trip: getTone on "bán" gives
		// "s", and restoreTone("s", data, version) with data and version both "ban" writes "bán"
		// back.
		return applyTone(toneMarkInput, data, version);
	}
	
	/**
	 * Result of parse. valid starts false, and prefix and word stay "" unless set.
	 * parse fills at most one of them: prefix when the input is only initial-consonant
	 * letters, word when the input is accepted as a syllable. The fields are package-private, and
	 * only valid has a getter.
	 */
	public static class ParsedSyllable {
		/**
		 * parse sets this to true for an accepted syllable, an accepted consonant run, or empty
		 * input.
		 */
		boolean valid = false;
		String prefix = "";
		String word = "";

		/**
		 * Restates the field defaults, so a fresh object reads as invalid with both strings "".
		 */
		public ParsedSyllable() {
			valid = false;
			prefix = "";
			word = "";
		}

		/**
		 * Called by parse only when every letter of the input is part of an initial-consonant run,
		 * such as "ng".
		 */
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public void setValid(boolean valid) {
			this.valid = valid;
		}

		public boolean isValid() {
			return valid;
		}
		
		/**
		 * Called by parse with the input as typed, tones and case included, not the untoned form
		 * used for the check.
		 */
		public void setWord(String word) {
			this.word = word;
		}

	}
		
	/**
	 * Returns the tone key of a tone mark found in the specified key.
	 * @param key the string to check
	 * @return one tone character, or "z" if no tone mark is found
	 */
	public static String getTone(StringBuilder key) {
		// Lower-cased so "BÁN" finds "á"; each tone set holds only lower-case letters.
		String str = key.toString().toLowerCase();
		// Families are checked in a fixed order (grave, acute, hook, tilde, dot below), and the
		// first family with any member in the text decides, so a string holding both "à" and "á"
		// yields "f". Order inside one family does not matter, because each member returns the
		// same key.
		for (String t : graveTones) {
			if (str.contains(t)) {
				return "f";
			}
		}
		for (String t : acuteTones) {
			if (str.contains(t)) {
				return "s";
			}
		}
		for (String t : hookTones) {
			if (str.contains(t)) {
				return "r";
			}
		}
		for (String t : tildeTones) {
			if (str.contains(t)) {
				return "x";
			}
		}
		for (String t : dotBelowTones) {
			if (str.contains(t)) {
				return "j";
			}
		}
		// "z" is not one of the five keys restoreTone accepts, so passing it on makes restoreTone
		// return false without touching data.
		return "z";
	}

	/**
	 * Checks if String is a valid Vietnamese syllable.
	 * @param syl the String to check
	 * @return true if syl is a valid Vietnamese syllable, false otherwise
	 */
	public static boolean isValidSyllable(String syl){
		/* Check if ValidSyllables contain syllable */
		if(validSyllables.contains(syl.toLowerCase())){
			// Lookup ignores case because the set holds lower-case spellings: "AN" and "an" both
			// pass. syl must be non-null, since toLowerCase is called on it.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if String is a valid Vietnamese initial consonant.
	 * @param initialConsonant the String to check
	 * @return true if is a valid initial consonant, false otherwise
	 */
	public static boolean isInitialConsonant(String initialConsonant) {
		// Case is ignored the other way round: the set holds upper-case clusters, so the input is
		// upper-cased before the lookup. A null argument throws.
		return initialConsonantSet.contains(initialConsonant.toUpperCase());
	}
	
	/**
	 * Classifies a typed word by trying each prefix, shortest first. If any prefix is in the
	 * syllable set, the whole word with tones removed must be a syllable. Otherwise the longest
	 * initial-consonant prefix splits the word: input made only of consonant letters comes back as
	 * a prefix, and longer input is accepted when either the whole word or the remainder after the
	 * consonant is a syllable once tones are removed.
	 */
	public static ParsedSyllable parse(String word) {
		ParsedSyllable parsedWord = new ParsedSyllable();
		// Null gives an invalid result with both strings left as "".
		if (word == null) {
			return parsedWord;
		}

		// Empty input counts as valid but sets neither prefix nor word.
		if (word.length() < 1) {
			parsedWord.setValid(true);
			return parsedWord;
		}
		boolean isInitialConsonant = false;
		boolean isSyllable = false;
		int result = -1;
		// Each pass tests one prefix, checking the syllable set first, so a prefix found in both
		// sets counts only as a syllable.
		for (int i = 0; i < word.length(); i++) {
			/* Fetch parts of the syllable */
			String temp = word.substring(0, i + 1);
			/* Remember whether a prefix is a syllable or, else, an initial consonant */
			if (isValidSyllable(temp)) {
				// Once set, the flag stays set; a longer prefix that fails does not clear it. For
				// "ax", "a" sets it, which sends the word to the syllable branch.
				isSyllable = true;
			}else if (isInitialConsonant(temp)) {
				isInitialConsonant = true;
				// result ends as the last index whose prefix was an initial consonant. For "tra",
				// "t" gives 0, "tr" gives 1, and "tra" matches neither set, so result is 1.
				result = i;
			}
		}
		// No prefix matched either set, as with "fa", because "F" is not among the initial
		// consonants.
		if (!isSyllable && !isInitialConsonant) {
			parsedWord.setValid(false);
			return parsedWord;
		}
		// Vowel-led words land here, as do consonant-led words with a prefix in the syllable set,
		// such as "giè", whose full spelling is in accentedSyllables and whose untoned form "gie"
		// is listed too.
		if (isSyllable) {
			// Tones are stripped from the whole word, not only from the prefix that matched, so
			// "an" passes while "ax" fails even though its prefix "a" matched.
			StringBuilder data = removeTone(new StringBuilder(word));
			/* if the word without tone marks is a valid syllable */
			if (isValidSyllable(data.toString())) {
				// An accepted word keeps its original tones and case in word.
				parsedWord.setWord(word);
				parsedWord.setValid(true);				
				return parsedWord;
			} else {
				parsedWord.setValid(false);
				return parsedWord;
			}
		} else { 
			/* the word ends with the initial consonant */
			if(result == word.length() - 1){
				parsedWord.setPrefix(word.substring(0, result + 1));
				parsedWord.setValid(true);
				return parsedWord;
			}else {
				// Remainder after the longest consonant run: for "ban" result is 0, so word1 is
				// "an".
				String word1 = word.substring(result + 1);
				StringBuilder data1 = removeTone(new StringBuilder(word));
				StringBuilder data2 = removeTone(new StringBuilder(word1));
				// Either test is enough. "ban" itself is not in the set, but "an" is, so word
				// becomes "ban". For "bán", removeTone turns the remainder "án" into "an", which
				// passes.
				if (isValidSyllable(data1.toString()) || isValidSyllable(data2.toString())) {
					parsedWord.setWord(word);
					parsedWord.setValid(true);
					return parsedWord;
				} else {
					// Neither form is a syllable, as with "bx", whose remainder is "x".
					parsedWord.setValid(false);
					return parsedWord;
				}
			}
		}
	}
	
	/**
	 * Returns a copy of data in which the tone marks are removed from the vowels, keeping their case.
	 * @param data the text to process
	 * @return the copy without tone marks
	 */
	public static StringBuilder removeTone(StringBuilder data) {
		// All changes go to this copy, so the caller's builder is never modified.
		StringBuilder version = new StringBuilder(data);
		/* find if key exists in any of the modifier tables */
		String dataStr = data.toString().toLowerCase();
		
		// Each loop looks up every member of one variant set and rewrites only the first
		// occurrence of that member; for "bàn", "à" is found at 1 and the copy gets 'a' there. A
		// position found in the lower-cased string also indexes data and version, because
		// lower-casing keeps each of these letters in place.
		for (String s : aVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				// Case is read from data, because dataStr has already lost it.
				CharSequence currentChar = data.subSequence(p, p + 1);
				// The literal lists upper-case letters; a match writes the base letter in upper
				// case, so "BÀN" yields "BAN" while "bàn" yields "ban".
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "A");
				} else {
					version.replace(p, p + 1, "a");			
				}
			}
		}
			
		// Same scheme for the breve-a group: "ặ" becomes "ă" and "Ặ" becomes "Ă".
		for (String s : breveAVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "Ă");
				} else {
					version.replace(p, p + 1, "ă");			
				}
			}
		}
			
		// Circumflex-a group, rewritten to "Â" or "â" by the same case test.
		for (String s : circumflexAVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "Â");
				} else {
					version.replace(p, p + 1, "â");			
				}
			}
		}
		
		// Plain o group: every toned o drops to "o" or "O".
		for (String s : oVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "O");
				} else {
					version.replace(p, p + 1, "o");			
				}
			}
		}
		// Circumflex-o group: "ộ" becomes "ô", so the letter keeps its circumflex.
		for (String s : circumflexOVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "Ô");
				} else {
					version.replace(p, p + 1, "ô");			
				}
			}
		}
		
		// Horn-o group: "ợ" becomes "ơ", keeping the horn.
		for (String s : hornOVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "Ơ");
				} else {
					version.replace(p, p + 1, "ơ");			
				}			
			}
		}
		
		// Plain e group, rewritten to "E" or "e".
		for (String s : eVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "E");
				} else {
					version.replace(p, p + 1, "e");			
				}
			}
		}
		// Circumflex-e group: "ệ" becomes "ê".
		for (String s : circumflexEVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "Ê");
				} else {
					version.replace(p, p + 1, "ê");			
				}
			}
		}

		// Plain u group, rewritten to "U" or "u".
		for (String s : uVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "U");
				} else {
					version.replace(p, p + 1, "u");			
				}			
			}
		}
		// Horn-u group: "ự" becomes "ư", keeping the horn.
		for (String s : hornUVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "Ư");
				} else {
					version.replace(p, p + 1, "ư");			
				}			
			}
		}
		
		// i group, rewritten to "I" or "i".
		for (String s : iVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "I");
				}else {
					version.replace(p, p + 1, "i");			
				}			
			}
		}
		// y group, rewritten to "Y" or "y".
		for (String s : yVariants) {
			int p = dataStr.indexOf(s);
			if (p != -1) {
				CharSequence currentChar = data.subSequence(p, p + 1);
				if ("AẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠDĐEẾỀỂỄỆÊÉÈẺẼẸIÍÌỈĨỊOỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌUỨỪỬỮỰƯÚÙỦŨỤYÝỲỶỸỴ".contains(currentChar)) {
					version.replace(p, p + 1, "Y");
				} else {
					version.replace(p, p + 1, "y");			
				}			
			}
		}
		// The result is a new builder, so callers may change it without affecting data.
		return version;
	}
	
	/**
	 * Maps each syllable to its toned forms, keyed by the tone key
	 * ("f", "s", "r", "x" or "j").
	 */ 
	private static final Map<String, Map<String, String>> toneVariantTable = new HashMap<String, Map<String, String>>();
	
	static {
		// HashMap.put replaces an earlier value stored under the same key. For keys entered twice
		// in this block ("giư", "oe", "uê", "uec", "uong"), the later map is the one applyTone
		// uses. This block must follow the declaration of toneVariantTable, which creates the
		// empty map it fills.
		toneVariantTable.put("giư", new HashMap<String, String>() {{
			// In "giư" with 'f', this three-letter key outranks "ư", giving "giừ", with case then
			// copied from version.
			put("f", "giừ");
			put("s", "giứ");
			put("r", "giử");
			put("x", "giữ");
			put("j", "giự");
		}});
		
		// In "giưa", this four-letter key beats "giư", "ưa" and the single vowels, so 'x' gives
		// "giữa" with the tone on ư.
		toneVariantTable.put("giưa", new HashMap<String, String>() {{
			put("f", "giừa");
			put("s", "giứa");
			put("r", "giửa");
			put("x", "giữa");
			put("j", "giựa");
		}});
		toneVariantTable.put("giưo", new HashMap<String, String>() {{
			put("f", "giừo");
			put("s", "giứo");
			put("r", "giửo");
			put("x", "giữo");
			put("j", "giựo");
		}});
		toneVariantTable.put("giưi", new HashMap<String, String>() {{
			put("f", "giừi");
			put("s", "giứi");
			put("r", "giửi");
			put("x", "giữi");
			put("j", "giựi");
		}});
		// For "gia", this three-letter key beats "ia" and "a", so 'f' gives "già" with the tone on
		// a, while the "ia" entry alone would put it on i.
		toneVariantTable.put("gia", new HashMap<String, String>() {{
			put("f", "già");
			put("s", "giá");
			put("r", "giả");
			put("x", "giã");
			put("j", "giạ");
		}});

		// This key beats "ua", placing the tone on a: "qua" with 'f' gives "quà", not the "qùa"
		// that the "ua" entry would give.
		toneVariantTable.put("qua", new HashMap<String, String>() {{
			put("f", "quà");
			put("s", "quá");
			put("r", "quả");
			put("x", "quã");
			put("j", "quạ");
		}});
		
		// "gie" with 's' gives "gié"; the "ie" entry alone would produce "íe".
		toneVariantTable.put("gie", new HashMap<String, String>() {{
			put("f", "giè");
			put("s", "gié");
			put("r", "giẻ");
			put("x", "giẽ");
			put("j", "giẹ");
		}});

		
		// Rhymes ending in c, ch, p or t carry "" for "f", "r" and "x" and have real forms only
		// for "s" and "j". applyTone treats "" as a tone that cannot be placed.
		toneVariantTable.put("ac", new HashMap<String, String>() {{
			// For "bac" with 'f', "ac" is the longest key, this "" comes back, and applyTone
			// returns false with data unchanged.
			put("f", "");
			put("s", "ác");
			put("r", "");
			put("x", "");
			put("j", "ạc");
		}});
		toneVariantTable.put("ach", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ách");
			put("r", "");
			put("x", "");
			put("j", "ạch");
		}});
		// The tone goes on the first vowel: "hai" with 'r' gives "hải".
		toneVariantTable.put("ai", new HashMap<String, String>() {{
			put("f", "ài");
			put("s", "ái");
			put("r", "ải");
			put("x", "ãi");
			put("j", "ại");
		}});
		toneVariantTable.put("am", new HashMap<String, String>() {{
			put("f", "àm");
			put("s", "ám");
			put("r", "ảm");
			put("x", "ãm");
			put("j", "ạm");
		}});
		toneVariantTable.put("an", new HashMap<String, String>() {{
			put("f", "àn");
			put("s", "án");
			put("r", "ản");
			put("x", "ãn");
			put("j", "ạn");
		}});
		toneVariantTable.put("ang", new HashMap<String, String>() {{
			put("f", "àng");
			put("s", "áng");
			put("r", "ảng");
			put("x", "ãng");
			put("j", "ạng");
		}});
		toneVariantTable.put("anh", new HashMap<String, String>() {{
			put("f", "ành");
			put("s", "ánh");
			put("r", "ảnh");
			put("x", "ãnh");
			put("j", "ạnh");
		}});
		toneVariantTable.put("ao", new HashMap<String, String>() {{
			put("f", "ào");
			put("s", "áo");
			put("r", "ảo");
			put("x", "ão");
			put("j", "ạo");
		}});
		toneVariantTable.put("ap", new HashMap<String, String>() {{
			put("f", "");
			put("s", "áp");
			put("r", "");
			put("x", "");
			put("j", "ạp");
		}});
		toneVariantTable.put("at", new HashMap<String, String>() {{
			put("f", "");
			put("s", "át");
			put("r", "");
			put("x", "");
			put("j", "ạt");
		}});
		toneVariantTable.put("au", new HashMap<String, String>() {{
			put("f", "àu");
			put("s", "áu");
			put("r", "ảu");
			put("x", "ãu");
			put("j", "ạu");
		}});
		toneVariantTable.put("ay", new HashMap<String, String>() {{
			put("f", "ày");
			put("s", "áy");
			put("r", "ảy");
			put("x", "ãy");
			put("j", "ạy");
		}});
		toneVariantTable.put("ăm", new HashMap<String, String>() {{
			put("f", "ằm");
			put("s", "ắm");
			put("r", "ẳm");
			put("x", "ẵm");
			put("j", "ặm");
		}});
		toneVariantTable.put("ăp", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ắp");
			put("r", "");
			put("x", "");
			put("j", "ặp");
		}});
		toneVariantTable.put("ăn", new HashMap<String, String>() {{
			put("f", "ằn");
			put("s", "ắn");
			put("r", "ẳn");
			put("x", "ẵn");
			put("j", "ặn");
		}});
		toneVariantTable.put("ăt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ắt");
			put("r", "");
			put("x", "");
			put("j", "ặt");
		}});
		toneVariantTable.put("ăng", new HashMap<String, String>() {{
			put("f", "ằng");
			put("s", "ắng");
			put("r", "ẳng");
			put("x", "ẵng");
			put("j", "ặng");
		}});
		toneVariantTable.put("ăc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ắc");
			put("r", "");
			put("x", "");
			put("j", "ặc");
		}});
		toneVariantTable.put("âm", new HashMap<String, String>() {{
			put("f", "ầm");
			put("s", "ấm");
			put("r", "ẩm");
			put("x", "ẫm");
			put("j", "ậm");
		}});
		toneVariantTable.put("âp", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ấp");
			put("r", "");
			put("x", "");
			put("j", "ập");
		}});
		toneVariantTable.put("ân", new HashMap<String, String>() {{
			put("f", "ần");
			put("s", "ấn");
			put("r", "ẩn");
			put("x", "ẫn");
			put("j", "ận");
		}});
		toneVariantTable.put("ât", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ất");
			put("r", "");
			put("x", "");
			put("j", "ật");
		}});
		toneVariantTable.put("âng", new HashMap<String, String>() {{
			put("f", "ầng");
			put("s", "ấng");
			put("r", "ẩng");
			put("x", "ẫng");
			put("j", "ậng");
		}});
		toneVariantTable.put("ây", new HashMap<String, String>() {{
			put("f", "ầy");
			put("s", "ấy");
			put("r", "ẩy");
			put("x", "ẫy");
			put("j", "ậy");
		}});
		toneVariantTable.put("âu", new HashMap<String, String>() {{
			put("f", "ầu");
			put("s", "ấu");
			put("r", "ẩu");
			put("x", "ẫu");
			put("j", "ậu");
		}});
		toneVariantTable.put("âc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ấc");
			put("r", "");
			put("x", "");
			put("j", "ậc");
		}});
		toneVariantTable.put("ec", new HashMap<String, String>() {{
			put("f", "");
			put("s", "éc");
			put("r", "");
			put("x", "");
			put("j", "ẹc");
		}});
		toneVariantTable.put("em", new HashMap<String, String>() {{
			put("f", "èm");
			put("s", "ém");
			put("r", "ẻm");
			put("x", "ẽm");
			put("j", "ẹm");
		}});
		toneVariantTable.put("en", new HashMap<String, String>() {{
			put("f", "èn");
			put("s", "én");
			put("r", "ẻn");
			put("x", "ẽn");
			put("j", "ẹn");
		}});
		toneVariantTable.put("eng", new HashMap<String, String>() {{
			put("f", "èng");
			put("s", "éng");
			put("r", "ẻng");
			put("x", "ẽng");
			put("j", "ẹng");
		}});
		toneVariantTable.put("eo", new HashMap<String, String>() {{
			put("f", "èo");
			put("s", "éo");
			put("r", "ẻo");
			put("x", "ẽo");
			put("j", "ẹo");
		}});
		toneVariantTable.put("ep", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ép");
			put("r", "");
			put("x", "");
			put("j", "ẹp");
		}});
		toneVariantTable.put("et", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ét");
			put("r", "");
			put("x", "");
			put("j", "ẹt");
		}});
		toneVariantTable.put("êm", new HashMap<String, String>() {{
			put("f", "ềm");
			put("s", "ếm");
			put("r", "ểm");
			put("x", "ễm");
			put("j", "ệm");
		}});
		toneVariantTable.put("êp", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ếp");
			put("r", "");
			put("x", "");
			put("j", "ệp");
		}});
		toneVariantTable.put("ên", new HashMap<String, String>() {{
			put("f", "ền");
			put("s", "ến");
			put("r", "ển");
			put("x", "ễn");
			put("j", "ện");
		}});
		toneVariantTable.put("êt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ết");
			put("r", "");
			put("x", "");
			put("j", "ệt");
		}});
		toneVariantTable.put("ênh", new HashMap<String, String>() {{
			put("f", "ềnh");
			put("s", "ếnh");
			put("r", "ểnh");
			put("x", "ễnh");
			put("j", "ệnh");
		}});
		toneVariantTable.put("êch", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ếch");
			put("r", "");
			put("x", "");
			put("j", "ệch");
		}});
		toneVariantTable.put("êu", new HashMap<String, String>() {{
			put("f", "ều");
			put("s", "ếu");
			put("r", "ểu");
			put("x", "ễu");
			put("j", "ệu");
		}});
		// The tone lands on i here, so "ie" with 'f' gives "ìe"; spellings with ê, such as "iên",
		// are keyed separately.
		toneVariantTable.put("ie", new HashMap<String, String>() {{
			put("f", "ìe");
			put("s", "íe");
			put("r", "ỉe");
			put("x", "ĩe");
			put("j", "ịe");
		}});
		toneVariantTable.put("ich", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ích");
			put("r", "");
			put("x", "");
			put("j", "ịch");
		}});
		toneVariantTable.put("im", new HashMap<String, String>() {{
			put("f", "ìm");
			put("s", "ím");
			put("r", "ỉm");
			put("x", "ĩm");
			put("j", "ịm");
		}});
		toneVariantTable.put("in", new HashMap<String, String>() {{
			put("f", "ìn");
			put("s", "ín");
			put("r", "ỉn");
			put("x", "ĩn");
			put("j", "ịn");
		}});
		toneVariantTable.put("inh", new HashMap<String, String>() {{
			put("f", "ình");
			put("s", "ính");
			put("r", "ỉnh");
			put("x", "ĩnh");
			put("j", "ịnh");
		}});
		toneVariantTable.put("ip", new HashMap<String, String>() {{
			put("f", "");
			put("s", "íp");
			put("r", "");
			put("x", "");
			put("j", "ịp");
		}});
		toneVariantTable.put("it", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ít");
			put("r", "");
			put("x", "");
			put("j", "ịt");
		}});
		toneVariantTable.put("iu", new HashMap<String, String>() {{
			put("f", "ìu");
			put("s", "íu");
			put("r", "ỉu");
			put("x", "ĩu");
			put("j", "ịu");
		}});
		// Holds the same five values as the first "giư" entry, so replacing that map changes no
		// result.
		toneVariantTable.put("giư", new HashMap<String, String>() {{
			put("f", "giừ");
			put("s", "giứ");
			put("r", "giử");
			put("x", "giữ");
			put("j", "giự");
		}});
		toneVariantTable.put("ic", new HashMap<String, String>() {{
			put("f", "");
			put("s", "íc");
			put("r", "");
			put("x", "");
			put("j", "ịc");
		}});
		// In "mia", the keys "i", "a" and "ia" all occur, and "ia" is longest, so 's' gives "mía"
		// with the tone on i.
		toneVariantTable.put("ia", new HashMap<String, String>() {{
			put("f", "ìa");
			put("s", "ía");
			put("r", "ỉa");
			put("x", "ĩa");
			put("j", "ịa");
		}});
		toneVariantTable.put("iêm", new HashMap<String, String>() {{
			put("f", "iềm");
			put("s", "iếm");
			put("r", "iểm");
			put("x", "iễm");
			put("j", "iệm");
		}});
		toneVariantTable.put("iêp", new HashMap<String, String>() {{
			put("f", "");
			put("s", "iếp");
			put("r", "");
			put("x", "");
			put("j", "iệp");
		}});
		toneVariantTable.put("iên", new HashMap<String, String>() {{
			put("f", "iền");
			put("s", "iến");
			put("r", "iển");
			put("x", "iễn");
			put("j", "iện");
		}});
		toneVariantTable.put("iêt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "iết");
			put("r", "");
			put("x", "");
			put("j", "iệt");
		}});
		// In "tiêng" with 's', "iêng" at index 1 outranks "iên", "iê" and the single vowels,
		// giving "tiếng".
		toneVariantTable.put("iêng", new HashMap<String, String>() {{
			put("f", "iềng");
			put("s", "iếng");
			put("r", "iểng");
			put("x", "iễng");
			put("j", "iệng");
		}});
		toneVariantTable.put("iêu", new HashMap<String, String>() {{
			put("f", "iều");
			put("s", "iếu");
			put("r", "iểu");
			put("x", "iễu");
			put("j", "iệu");
		}});
		toneVariantTable.put("iêc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "iếc");
			put("r", "");
			put("x", "");
			put("j", "iệc");
		}});
		toneVariantTable.put("oc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "óc");
			put("r", "");
			put("x", "");
			put("j", "ọc");
		}});
		toneVariantTable.put("oi", new HashMap<String, String>() {{
			put("f", "òi");
			put("s", "ói");
			put("r", "ỏi");
			put("x", "õi");
			put("j", "ọi");
		}});
		toneVariantTable.put("om", new HashMap<String, String>() {{
			put("f", "òm");
			put("s", "óm");
			put("r", "ỏm");
			put("x", "õm");
			put("j", "ọm");
		}});
		toneVariantTable.put("on", new HashMap<String, String>() {{
			put("f", "òn");
			put("s", "ón");
			put("r", "ỏn");
			put("x", "õn");
			put("j", "ọn");
		}});
		toneVariantTable.put("ong", new HashMap<String, String>() {{
			put("f", "òng");
			put("s", "óng");
			put("r", "ỏng");
			put("x", "õng");
			put("j", "ọng");
		}});
		toneVariantTable.put("op", new HashMap<String, String>() {{
			put("f", "");
			put("s", "óp");
			put("r", "");
			put("x", "");
			put("j", "ọp");
		}});
		toneVariantTable.put("ot", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ót");
			put("r", "");
			put("x", "");
			put("j", "ọt");
		}});
		// The tone goes on the second vowel: "hoa" with 'f' gives "hoà".
		toneVariantTable.put("oa", new HashMap<String, String>() {{
			put("f", "oà");
			put("s", "oá");
			put("r", "oả");
			put("x", "oã");
			put("j", "oạ");
		}});
		toneVariantTable.put("oac", new HashMap<String, String>() {{
			put("f", "");
			put("s", "oác");
			put("r", "");
			put("x", "");
			put("j", "oạc");
		}});
		toneVariantTable.put("oach", new HashMap<String, String>() {{
			put("f", "");
			put("s", "oách");
			put("r", "");
			put("x", "");
			put("j", "oạch");
		}});
		toneVariantTable.put("oai", new HashMap<String, String>() {{
			put("f", "oài");
			put("s", "oái");
			put("r", "oải");
			put("x", "oãi");
			put("j", "oại");
		}});
		toneVariantTable.put("oam", new HashMap<String, String>() {{
			put("f", "oàm");
			put("s", "oám");
			put("r", "oảm");
			put("x", "oãm");
			put("j", "oạm");
		}});
		toneVariantTable.put("oan", new HashMap<String, String>() {{
			put("f", "oàn");
			put("s", "oán");
			put("r", "oản");
			put("x", "oãn");
			put("j", "oạn");
		}});
		toneVariantTable.put("oang", new HashMap<String, String>() {{
			put("f", "oàng");
			put("s", "oáng");
			put("r", "oảng");
			put("x", "oãng");
			put("j", "oạng");
		}});
		toneVariantTable.put("oanh", new HashMap<String, String>() {{
			put("f", "oành");
			put("s", "oánh");
			put("r", "oảnh");
			put("x", "oãnh");
			put("j", "oạnh");
		}});
		toneVariantTable.put("oap", new HashMap<String, String>() {{
			put("f", "");
			put("s", "oáp");
			put("r", "");
			put("x", "");
			put("j", "oạp");
		}});
		toneVariantTable.put("oat", new HashMap<String, String>() {{
			put("f", "");
			put("s", "oát");
			put("r", "");
			put("x", "");
			put("j", "oạt");
		}});
		toneVariantTable.put("oay", new HashMap<String, String>() {{
			put("f", "oày");
			put("s", "oáy");
			put("r", "oảy");
			put("x", "oãy");
			put("j", "oạy");
		}});
		// A later "oe" entry has the same five values, so whichever map stays, results are the
		// same.
		toneVariantTable.put("oe", new HashMap<String, String>() {{
			put("f", "oè");
			put("s", "oé");
			put("r", "oẻ");
			put("x", "oẽ");
			put("j", "oẹ");
		}});
		toneVariantTable.put("oen", new HashMap<String, String>() {{
			put("f", "oèn");
			put("s", "oén");
			put("r", "oẻn");
			put("x", "oẽn");
			put("j", "oẹn");
		}});
		toneVariantTable.put("oet", new HashMap<String, String>() {{
			put("f", "");
			put("s", "oét");
			put("r", "");
			put("x", "");
			put("j", "oẹt");
		}});
		toneVariantTable.put("oec", new HashMap<String, String>() {{
			put("f", "");
			put("s", "oéc");
			put("r", "");
			put("x", "");
			put("j", "oẹc");
		}});
		toneVariantTable.put("oeo", new HashMap<String, String>() {{
			put("f", "oèo");
			put("s", "oéo");
			put("r", "oẻo");
			put("x", "oẽo");
			put("j", "oẹo");
		}});
		toneVariantTable.put("ooc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "oóc");
			put("r", "");
			put("x", "");
			put("j", "oọc");
		}});
		toneVariantTable.put("oong", new HashMap<String, String>() {{
			put("f", "oòng");
			put("s", "oóng");
			put("r", "oỏng");
			put("x", "oõng");
			put("j", "oọng");
		}});
		toneVariantTable.put("oăng", new HashMap<String, String>() {{
			put("f", "oằng");
			put("s", "oắng");
			put("r", "oẳng");
			put("x", "oẵng");
			put("j", "oặng");
		}});
		toneVariantTable.put("oăn", new HashMap<String, String>() {{
			put("f", "oằn");
			put("s", "oắn");
			put("r", "oẳn");
			put("x", "oẵn");
			put("j", "oặn");
		}});
		toneVariantTable.put("oăm", new HashMap<String, String>() {{
			put("f", "oằm");
			put("s", "oắm");
			put("r", "oẳm");
			put("x", "oẵm");
			put("j", "oặm");
		}});
		toneVariantTable.put("oăt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "oắt");
			put("r", "");
			put("x", "");
			put("j", "oặt");
		}});
		toneVariantTable.put("oăc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "oắc");
			put("r", "");
			put("x", "");
			put("j", "oặc");
		}});
		toneVariantTable.put("ôm", new HashMap<String, String>() {{
			put("f", "ồm");
			put("s", "ốm");
			put("r", "ổm");
			put("x", "ỗm");
			put("j", "ộm");
		}});
		toneVariantTable.put("ôp", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ốp");
			put("r", "");
			put("x", "");
			put("j", "ộp");
		}});
		toneVariantTable.put("ôn", new HashMap<String, String>() {{
			put("f", "ồn");
			put("s", "ốn");
			put("r", "ổn");
			put("x", "ỗn");
			put("j", "ộn");
		}});
		toneVariantTable.put("ông", new HashMap<String, String>() {{
			put("f", "ồng");
			put("s", "ống");
			put("r", "ổng");
			put("x", "ỗng");
			put("j", "ộng");
		}});
		toneVariantTable.put("ôc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ốc");
			put("r", "");
			put("x", "");
			put("j", "ộc");
		}});
		toneVariantTable.put("ôi", new HashMap<String, String>() {{
			put("f", "ồi");
			put("s", "ối");
			put("r", "ổi");
			put("x", "ỗi");
			put("j", "ội");
		}});
		toneVariantTable.put("ôt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ốt");
			put("r", "");
			put("x", "");
			put("j", "ột");
		}});
		toneVariantTable.put("ơm", new HashMap<String, String>() {{
			put("f", "ờm");
			put("s", "ớm");
			put("r", "ởm");
			put("x", "ỡm");
			put("j", "ợm");
		}});
		toneVariantTable.put("ơp", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ớp");
			put("r", "");
			put("x", "");
			put("j", "ợp");
		}});
		toneVariantTable.put("ơn", new HashMap<String, String>() {{
			put("f", "ờn");
			put("s", "ớn");
			put("r", "ởn");
			put("x", "ỡn");
			put("j", "ợn");
		}});
		toneVariantTable.put("ơi", new HashMap<String, String>() {{
			put("f", "ời");
			put("s", "ới");
			put("r", "ởi");
			put("x", "ỡi");
			put("j", "ợi");
		}});
		toneVariantTable.put("ơt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ớt");
			put("r", "");
			put("x", "");
			put("j", "ợt");
		}});
		toneVariantTable.put("uc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "úc");
			put("r", "");
			put("x", "");
			put("j", "ục");
		}});
		toneVariantTable.put("ui", new HashMap<String, String>() {{
			put("f", "ùi");
			put("s", "úi");
			put("r", "ủi");
			put("x", "ũi");
			put("j", "ụi");
		}});
		toneVariantTable.put("um", new HashMap<String, String>() {{
			put("f", "ùm");
			put("s", "úm");
			put("r", "ủm");
			put("x", "ũm");
			put("j", "ụm");
		}});
		toneVariantTable.put("un", new HashMap<String, String>() {{
			put("f", "ùn");
			put("s", "ún");
			put("r", "ủn");
			put("x", "ũn");
			put("j", "ụn");
		}});
		toneVariantTable.put("ung", new HashMap<String, String>() {{
			put("f", "ùng");
			put("s", "úng");
			put("r", "ủng");
			put("x", "ũng");
			put("j", "ụng");
		}});
		toneVariantTable.put("up", new HashMap<String, String>() {{
			put("f", "");
			put("s", "úp");
			put("r", "");
			put("x", "");
			put("j", "ụp");
		}});
		toneVariantTable.put("ut", new HashMap<String, String>() {{
			put("f", "");
			put("s", "út");
			put("r", "");
			put("x", "");
			put("j", "ụt");
		}});
		// The tone lands on y: "thuy" with 'f' gives "thuỳ".
		toneVariantTable.put("uy", new HashMap<String, String>() {{
			put("f", "uỳ");
			put("s", "uý");
			put("r", "uỷ");
			put("x", "uỹ");
			put("j", "uỵ");
		}});
		// Used when no longer key matches: "mua" holds "u", "a" and "ua", so 'f' gives "mùa"; in
		// "qua" the longer "qua" key wins instead.
		toneVariantTable.put("ua", new HashMap<String, String>() {{
			put("f", "ùa");
			put("s", "úa");
			put("r", "ủa");
			put("x", "ũa");
			put("j", "ụa");
		}});
		toneVariantTable.put("uan", new HashMap<String, String>() {{
			put("f", "uàn");
			put("s", "uán");
			put("r", "uản");
			put("x", "uãn");
			put("j", "uạn");
		}});
		toneVariantTable.put("uang", new HashMap<String, String>() {{
			put("f", "uàng");
			put("s", "uáng");
			put("r", "uảng");
			put("x", "uãng");
			put("j", "uạng");
		}});
		toneVariantTable.put("uat", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uát");
			put("r", "");
			put("x", "");
			put("j", "uạt");
		}});
		toneVariantTable.put("uay", new HashMap<String, String>() {{
			put("f", "uày");
			put("s", "uáy");
			put("r", "uảy");
			put("x", "uãy");
			put("j", "uạy");
		}});
		
		toneVariantTable.put("uec", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uéc");
			put("r", "");
			put("x", "");
			put("j", "uẹc");
		}});
		toneVariantTable.put("uen", new HashMap<String, String>() {{
			put("f", "uèn");
			put("s", "uén");
			put("r", "uẻn");
			put("x", "uẽn");
			put("j", "uẹn");
		}});
		
		toneVariantTable.put("uôm", new HashMap<String, String>() {{
			put("f", "uồm");
			put("s", "uốm");
			put("r", "uổm");
			put("x", "uỗm");
			put("j", "uộm");
		}});
		toneVariantTable.put("uôt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uốt");
			put("r", "");
			put("x", "");
			put("j", "uột");
		}});
		toneVariantTable.put("uôn", new HashMap<String, String>() {{
			put("f", "uồn");
			put("s", "uốn");
			put("r", "uổn");
			put("x", "uỗn");
			put("j", "uộn");
		}});
		toneVariantTable.put("uông", new HashMap<String, String>() {{
			put("f", "uồng");
			put("s", "uống");
			put("r", "uổng");
			put("x", "uỗng");
			put("j", "uộng");
		}});
		
		toneVariantTable.put("uôi", new HashMap<String, String>() {{
			put("f", "uồi");
			put("s", "uối");
			put("r", "uổi");
			put("x", "uỗi");
			put("j", "uội");
		}});
		toneVariantTable.put("uôc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uốc");
			put("r", "");
			put("x", "");
			put("j", "uộc");
		}});
		toneVariantTable.put("uân", new HashMap<String, String>() {{
			put("f", "uần");
			put("s", "uấn");
			put("r", "uẩn");
			put("x", "uẫn");
			put("j", "uận");
		}});
		toneVariantTable.put("uât", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uất");
			put("r", "");
			put("x", "");
			put("j", "uật");
		}});
		toneVariantTable.put("uây", new HashMap<String, String>() {{
			put("f", "uầy");
			put("s", "uấy");
			put("r", "uẩy");
			put("x", "uẫy");
			put("j", "uậy");
		}});
		toneVariantTable.put("uâng", new HashMap<String, String>() {{
			put("f", "uầng");
			put("s", "uấng");
			put("r", "uẩng");
			put("x", "uẫng");
			put("j", "uậng");
		}});
		// A later "uê" entry carries the same values, so replacing this map changes no result.
		toneVariantTable.put("uê", new HashMap<String, String>() {{
			put("f", "uề");
			put("s", "uế");
			put("r", "uể");
			put("x", "uễ");
			put("j", "uệ");
		}});
		toneVariantTable.put("uêch", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uếch");
			put("r", "");
			put("x", "");
			put("j", "uệch");
		}});
		toneVariantTable.put("uên", new HashMap<String, String>() {{
			put("f", "uền");
			put("s", "uến");
			put("r", "uển");
			put("x", "uễn");
			put("j", "uện");
		}});
		toneVariantTable.put("uênh", new HashMap<String, String>() {{
			put("f", "uềnh");
			put("s", "uếnh");
			put("r", "uểnh");
			put("x", "uễnh");
			put("j", "uệnh");
		}});
		toneVariantTable.put("uêt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uết");
			put("r", "");
			put("x", "");
			put("j", "uệt");
		}});
		toneVariantTable.put("uynh", new HashMap<String, String>() {{
			put("f", "uỳnh");
			put("s", "uýnh");
			put("r", "uỷnh");
			put("x", "uỹnh");
			put("j", "uỵnh");
		}});
		toneVariantTable.put("uya", new HashMap<String, String>() {{
			put("f", "uỳa");
			put("s", "uýa");
			put("r", "uỷa");
			put("x", "uỹa");
			put("j", "uỵa");
		}});
		// In "nguyên" with 'f', this key at index 2 beats "yên", "uy" and "yê", giving "nguyền".
		toneVariantTable.put("uyên", new HashMap<String, String>() {{
			put("f", "uyền");
			put("s", "uyến");
			put("r", "uyển");
			put("x", "uyễn");
			put("j", "uyện");
		}});
		toneVariantTable.put("uyêt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uyết");
			put("r", "");
			put("x", "");
			put("j", "uyệt");
		}});
		toneVariantTable.put("ưn", new HashMap<String, String>() {{
			put("f", "ừn");
			put("s", "ứn");
			put("r", "ửn");
			put("x", "ữn");
			put("j", "ựn");
		}});
		toneVariantTable.put("ưm", new HashMap<String, String>() {{
			put("f", "ừm");
			put("s", "ứm");
			put("r", "ửm");
			put("x", "ữm");
			put("j", "ựm");
		}});
		toneVariantTable.put("ưt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ứt");
			put("r", "");
			put("x", "");
			put("j", "ựt");
		}});
		toneVariantTable.put("ưng", new HashMap<String, String>() {{
			put("f", "ừng");
			put("s", "ứng");
			put("r", "ửng");
			put("x", "ững");
			put("j", "ựng");
		}});
		toneVariantTable.put("ưi", new HashMap<String, String>() {{
			put("f", "ừi");
			put("s", "ứi");
			put("r", "ửi");
			put("x", "ữi");
			put("j", "ựi");
		}});
		toneVariantTable.put("ưa", new HashMap<String, String>() {{
			put("f", "ừa");
			put("s", "ứa");
			put("r", "ửa");
			put("x", "ữa");
			put("j", "ựa");
		}});
		toneVariantTable.put("ưu", new HashMap<String, String>() {{
			put("f", "ừu");
			put("s", "ứu");
			put("r", "ửu");
			put("x", "ữu");
			put("j", "ựu");
		}});
		toneVariantTable.put("ưc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ức");
			put("r", "");
			put("x", "");
			put("j", "ực");
		}});
		
		toneVariantTable.put("ươm", new HashMap<String, String>() {{
			put("f", "ườm");
			put("s", "ướm");
			put("r", "ưởm");
			put("x", "ưỡm");
			put("j", "ượm");
		}});
		toneVariantTable.put("ươp", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ướp");
			put("r", "");
			put("x", "");
			put("j", "ượp");
		}});
		toneVariantTable.put("ươn", new HashMap<String, String>() {{
			put("f", "ườn");
			put("s", "ướn");
			put("r", "ưởn");
			put("x", "ưỡn");
			put("j", "ượn");
		}});
		toneVariantTable.put("ươt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ướt");
			put("r", "");
			put("x", "");
			put("j", "ượt");
		}});
		
		// In "trương" with 's', this key at index 2 beats "ươn" and "ươ", giving "trướng".
		toneVariantTable.put("ương", new HashMap<String, String>() {{
			put("f", "ường");
			put("s", "ướng");
			put("r", "ưởng");
			put("x", "ưỡng");
			put("j", "ượng");
		}});
		
		// In "ngươi" with 'f', this key beats "ươ", giving "người".
		toneVariantTable.put("ươi", new HashMap<String, String>() {{
			put("f", "ười");
			put("s", "ưới");
			put("r", "ưởi");
			put("x", "ưỡi");
			put("j", "ượi");
		}});
		// In "rươu" with 'j', this key at index 1 outranks "ươ" and the single vowels, giving
		// "rượu".
		toneVariantTable.put("ươu", new HashMap<String, String>() {{
			put("f", "ườu");
			put("s", "ướu");
			put("r", "ưởu");
			put("x", "ưỡu");
			put("j", "ượu");
		}});
		
		toneVariantTable.put("ươc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "ước");
			put("r", "");
			put("x", "");
			put("j", "ược");
		}});
		toneVariantTable.put("yêm", new HashMap<String, String>() {{
			put("f", "yềm");
			put("s", "yếm");
			put("r", "yểm");
			put("x", "yễm");
			put("j", "yệm");
		}});
		toneVariantTable.put("yên", new HashMap<String, String>() {{
			put("f", "yền");
			put("s", "yến");
			put("r", "yển");
			put("x", "yễn");
			put("j", "yện");
		}});
		
		toneVariantTable.put("yêt", new HashMap<String, String>() {{
			put("f", "");
			put("s", "yết");
			put("r", "");
			put("x", "");
			put("j", "yệt");
		}});
		
		toneVariantTable.put("yêng", new HashMap<String, String>() {{
			put("f", "yềng");
			put("s", "yếng");
			put("r", "yểng");
			put("x", "yễng");
			put("j", "yệng");
		}});
		
		toneVariantTable.put("yêu", new HashMap<String, String>() {{
			put("f", "yều");
			put("s", "yếu");
			put("r", "yểu");
			put("x", "yễu");
			put("j", "yệu");
		}});
		
		/* iec, iem, ien, ieng, iep, iet, ieu */
		toneVariantTable.put("iec", new HashMap<String, String>() {{
			// The tone lands on e: "tiec" with 's' finds "iec" at index 1 and gives "tiéc".
			put("f", "");
			put("s", "iéc");
			put("r", "");
			put("x", "");
			put("j", "iẹc");
		}});
		toneVariantTable.put("iem", new HashMap<String, String>() {{
			put("f", "ièm");
			put("s", "iém");
			put("r", "iẻm");
			put("x", "iẽm");
			put("j", "iẹm");
		}});
		toneVariantTable.put("ien", new HashMap<String, String>() {{
			put("f", "ièn");
			put("s", "ién");
			put("r", "iẻn");
			put("x", "iẽn");
			put("j", "iẹn");
		}});
		toneVariantTable.put("ieng", new HashMap<String, String>() {{
			put("f", "ièng");
			put("s", "iéng");
			put("r", "iẻng");
			put("x", "iẽng");
			put("j", "iẹng");
		}});
		toneVariantTable.put("iep", new HashMap<String, String>() {{
			put("f", "");
			put("s", "iép");
			put("r", "");
			put("x", "");
			put("j", "iẹp");
		}});
		toneVariantTable.put("iet", new HashMap<String, String>() {{
			put("f", "");
			put("s", "iét");
			put("r", "");
			put("x", "");
			put("j", "iẹt");
		}});
		toneVariantTable.put("ieu", new HashMap<String, String>() {{
			put("f", "ièu");
			put("s", "iéu");
			put("r", "iẻu");
			put("x", "iẽu");
			put("j", "iẹu");
		}});
		
		/* uec, uech, uenh */
		toneVariantTable.put("uec", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uéc");
			put("r", "");
			put("x", "");
			put("j", "uẹc");
		}});
		toneVariantTable.put("uech", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uéch");
			put("r", "");
			put("x", "");
			put("j", "uẹch");
		}});
		toneVariantTable.put("uenh", new HashMap<String, String>() {{
			put("f", "uènh");
			put("s", "uénh");
			put("r", "uẻnh");
			put("x", "uẽnh");
			put("j", "uẹnh");
		}});
		
		/* uoc, uom, uon, uoi, uong, uo */
		toneVariantTable.put("uoc", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uóc");
			put("r", "");
			put("x", "");
			put("j", "uọc");
		}});
		toneVariantTable.put("uom", new HashMap<String, String>() {{
			put("f", "uòm");
			put("s", "uóm");
			put("r", "uỏm");
			put("x", "uõm");
			put("j", "uọm");
		}});
		toneVariantTable.put("uon", new HashMap<String, String>() {{
			put("f", "uòn");
			put("s", "uón");
			put("r", "uỏn");
			put("x", "uõn");
			put("j", "uọn");
		}});
		toneVariantTable.put("uoi", new HashMap<String, String>() {{
			put("f", "uòi");
			put("s", "uói");
			put("r", "uỏi");
			put("x", "uõi");
			put("j", "uọi");
		}});
		toneVariantTable.put("uong", new HashMap<String, String>() {{
			put("f", "uòng");
			put("s", "uóng");
			put("r", "uỏng");
			put("x", "uõng");
			put("j", "uọng");
		}});
		// The tone lands on u: "uo" with 'r' gives "ủo".
		toneVariantTable.put("uo", new HashMap<String, String>() {{
			put("f", "ùo");
			put("s", "úo");
			put("r", "ủo");
			put("x", "ũo");
			put("j", "ụo");
		}});
		
		/* uyen, uyet, uye */
		toneVariantTable.put("uye", new HashMap<String, String>() {{
			put("f", "uỳe");
			put("s", "uýe");
			put("r", "uỷe");
			put("x", "uỹe");
			put("j", "uỵe");
		}});
		toneVariantTable.put("uyen", new HashMap<String, String>() {{
			put("f", "uỳen");
			put("s", "uýen");
			put("r", "uỷen");
			put("x", "uỹen");
			put("j", "uỵen");
		}});
		toneVariantTable.put("uyet", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uýet");
			put("r", "");
			put("x", "");
			put("j", "uỵet");
		}});
		
		/* uop, uong */
		toneVariantTable.put("uop", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uóp");
			put("r", "");
			put("x", "");
			put("j", "uọp");
		}});
		// Same values as the earlier "uong" entry, so replacing that map changes no result.
		toneVariantTable.put("uong", new HashMap<String, String>() {{
			put("f", "uòng");
			put("s", "uóng");
			put("r", "uỏng");
			put("x", "uõng");
			put("j", "uọng");
		}});
		
		/* uot, uou, uu */
		toneVariantTable.put("uot", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uót");
			put("r", "");
			put("x", "");
			put("j", "uọt");
		}});
		toneVariantTable.put("uou", new HashMap<String, String>() {{
			put("f", "uòu");
			put("s", "uóu");
			put("r", "uỏu");
			put("x", "uõu");
			put("j", "uọu");
		}});
		// The tone lands on the first u: "uu" with 'x' gives "ũu".
		toneVariantTable.put("uu", new HashMap<String, String>() {{
			put("f", "ùu");
			put("s", "úu");
			put("r", "ủu");
			put("x", "ũu");
			put("j", "ụu");
		}});
		/* yen, yet, yeu, yeng, yem */
		toneVariantTable.put("yen", new HashMap<String, String>() {{
			put("f", "yèn");
			put("s", "yén");
			put("r", "yẻn");
			put("x", "yẽn");
			put("j", "yẹn");
		}});
		toneVariantTable.put("yet", new HashMap<String, String>() {{
			put("f", "");
			put("s", "yét");
			put("r", "");
			put("x", "");
			put("j", "yẹt");
		}});
		toneVariantTable.put("yeu", new HashMap<String, String>() {{
			put("f", "yèu");
			put("s", "yéu");
			put("r", "yẻu");
			put("x", "yẽu");
			put("j", "yẹu");
		}});
			
		toneVariantTable.put("yeng", new HashMap<String, String>() {{
			put("f", "yèng");
			put("s", "yéng");
			put("r", "yẻng");
			put("x", "yẽng");
			put("j", "yẹng");
		}});
		
		toneVariantTable.put("yem", new HashMap<String, String>() {{
			put("f", "yèm");
			put("s", "yém");
			put("r", "yẻm");
			put("x", "yẽm");
			put("j", "yẹm");
		}});
		
		// Single-vowel keys let a tone land on a bare vowel. Because applyTone prefers the
		// longest key, one of these is used only when no longer key is in the text: "ba" with 'f'
		// matches only "a" and gives "bà".
		toneVariantTable.put("a", new HashMap<String, String>() {{
			put("f", "à");
			put("s", "á");
			put("r", "ả");
			put("x", "ã");
			put("j", "ạ");
		}});
		
		toneVariantTable.put("ă", new HashMap<String, String>() {{
			put("f", "ằ");
			put("s", "ắ");
			put("r", "ẳ");
			put("x", "ẵ");
			put("j", "ặ");
		}});
		
		toneVariantTable.put("â", new HashMap<String, String>() {{
			put("f", "ầ");
			put("s", "ấ");
			put("r", "ẩ");
			put("x", "ẫ");
			put("j", "ậ");
		}});
		
		toneVariantTable.put("o", new HashMap<String, String>() {{
			put("f", "ò");
			put("s", "ó");
			put("r", "ỏ");
			put("x", "õ");
			put("j", "ọ");
		}});
		
		toneVariantTable.put("ô", new HashMap<String, String>() {{
			put("f", "ồ");
			put("s", "ố");
			put("r", "ổ");
			put("x", "ỗ");
			put("j", "ộ");
		}});
		
		toneVariantTable.put("ơ", new HashMap<String, String>() {{
			put("f", "ờ");
			put("s", "ớ");
			put("r", "ở");
			put("x", "ỡ");
			put("j", "ợ");
		}});
		
		toneVariantTable.put("u", new HashMap<String, String>() {{
			put("f", "ù");
			put("s", "ú");
			put("r", "ủ");
			put("x", "ũ");
			put("j", "ụ");
		}});
		
		toneVariantTable.put("ư", new HashMap<String, String>() {{
			put("f", "ừ");
			put("s", "ứ");
			put("r", "ử");
			put("x", "ữ");
			put("j", "ự");
		}});
		
		toneVariantTable.put("e", new HashMap<String, String>() {{
			put("f", "è");
			put("s", "é");
			put("r", "ẻ");
			put("x", "ẽ");
			put("j", "ẹ");
		}});
		
		toneVariantTable.put("ê", new HashMap<String, String>() {{
			put("f", "ề");
			put("s", "ế");
			put("r", "ể");
			put("x", "ễ");
			put("j", "ệ");
		}});
		
		toneVariantTable.put("i", new HashMap<String, String>() {{
			put("f", "ì");
			put("s", "í");
			put("r", "ỉ");
			put("x", "ĩ");
			put("j", "ị");
		}});
		
		toneVariantTable.put("y", new HashMap<String, String>() {{
			put("f", "ỳ");
			put("s", "ý");
			put("r", "ỷ");
			put("x", "ỹ");
			put("j", "ỵ");
		}});
		
		// Serves "iê" with no final letter: "tiê" with 'f' gives "tiề"; once a final is typed,
		// keys such as "iên" are longer and take over.
		toneVariantTable.put("iê", new HashMap<String, String>() {{
			put("f", "iề");
			put("s", "iế");
			put("r", "iể");
			put("x", "iễ");
			put("j", "iệ");
		}});
		
		toneVariantTable.put("oă", new HashMap<String, String>() {{
			put("f", "oằ");
			put("s", "oắ");
			put("r", "oẳ");
			put("x", "oẵ");
			put("j", "oặ");
		}});
		
		// Same values as the earlier "oe" entry, so replacing that map changes no result.
		toneVariantTable.put("oe", new HashMap<String, String>() {{
			put("f", "oè");
			put("s", "oé");
			put("r", "oẻ");
			put("x", "oẽ");
			put("j", "oẹ");
		}});
		
		// The tone lands on the second o: "oo" with 's' gives "oó".
		toneVariantTable.put("oo", new HashMap<String, String>() {{
			put("f", "oò");
			put("s", "oó");
			put("r", "oỏ");
			put("x", "oõ");
			put("j", "oọ");
		}});
		
		toneVariantTable.put("uâ", new HashMap<String, String>() {{
			put("f", "uầ");
			put("s", "uấ");
			put("r", "uẩ");
			put("x", "uẫ");
			put("j", "uậ");
		}});
		
		// Same values as the earlier "uê" entry, so replacing that map changes no result.
		toneVariantTable.put("uê", new HashMap<String, String>() {{
			put("f", "uề");
			put("s", "uế");
			put("r", "uể");
			put("x", "uễ");
			put("j", "uệ");
		}});
		
		toneVariantTable.put("ue", new HashMap<String, String>() {{
			put("f", "ùe");
			put("s", "úe");
			put("r", "ủe");
			put("x", "ũe");
			put("j", "ụe");
		}});
		
		toneVariantTable.put("uô", new HashMap<String, String>() {{
			put("f", "uồ");
			put("s", "uố");
			put("r", "uổ");
			put("x", "uỗ");
			put("j", "uộ");
		}});
		
		toneVariantTable.put("uơ", new HashMap<String, String>() {{
			put("f", "uờ");
			put("s", "uớ");
			put("r", "uở");
			put("x", "uỡ");
			put("j", "uợ");
		}});
		
		// Used for "ươ" when no longer key such as "ươi" or "ương" is present: "mươ" with 'f'
		// gives "mườ".
		toneVariantTable.put("ươ", new HashMap<String, String>() {{
			put("f", "ườ");
			put("s", "ướ");
			put("r", "ưở");
			put("x", "ưỡ");
			put("j", "ượ");
		}});
		
		toneVariantTable.put("yê", new HashMap<String, String>() {{
			put("f", "yề");
			put("s", "yế");
			put("r", "yể");
			put("x", "yễ");
			put("j", "yệ");
		}});
		
		// Closed rhyme, so only 's' and 'j' have forms: "uet" with 'j' gives "uẹt", while 'f'
		// makes applyTone return false.
		toneVariantTable.put("uet", new HashMap<String, String>() {{
			put("f", "");
			put("s", "uét");
			put("r", "");
			put("x", "");
			put("j", "uẹt");
		}});
	}
}
