/*
 * Maps a language code and a string ID to display text, using one shared instance whose current
 * language stays in effect until it is changed. Callers set the language with setLanguage and then
 * call localString. localString picks the text with a switch on the string ID, then a switch on
 * the current language. Any language without its own case for an ID gets that ID's English text
 * from the default branch.
 */
package com.solvefen.lib.propeller;

/**
 *
 * Localized string support class.
 * 
 * 
 */
public class LocalizedString {
		
	/**
	 * Languages the lookup can select. English is both the starting value and the fallback for any
	 * code that is not recognised.
	 */
	private enum LocalizedStringLanguageEnum
	{
		LSLE_EN,
		LSLE_PT,
		LSLE_FR,
		LSLE_IT,
		LSLE_DE,
		LSLE_ES,
		LSLE_JA,
		LSLE_KO,
		LSLE_ZH, 
		LSLE_RU,
		LSLE_AR		
	}
			
	/**
	 * Created on the first call to sharedInstance and then reused, so every caller shares one
	 * current language.
	 */
	private static LocalizedString sInstance = null;
	 
	/**
	 * Starts as English, so lookups made before any setLanguage call return English text.
	 */
	private LocalizedStringLanguageEnum currentLanguage = LocalizedStringLanguageEnum.LSLE_EN;
	
	/**
	 * 
	 * @return instance singleton
	 */
	public static LocalizedString sharedInstance()
	{
		// The check and the assignment are not synchronized, so the instance is created lazily on
		// whichever thread calls first.
		if (sInstance == null)
		{
			sInstance = new LocalizedString();
		}
			
		return sInstance;
	}
	
	private LocalizedString(){
		//To prevent instantiation of this class
	}
	
	/**
	 * Sets the current language from a language code
	 * 
	 * @param language
	 */
	public void setLanguage(String language) {
	
			
		// Codes are matched exactly and case-sensitively, so "PT" or "pt-BR" fall through to
		// English, and a null code throws NullPointerException from equals.
		if (language.equals("pt"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_PT;
		}
		else if (language.equals("fr"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_FR;
		}
		else if (language.equals("it"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_IT;
		}
		else if (language.equals("de"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_DE;
		}
		else if (language.equals("es"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_ES;
		}
		else if (language.equals("ja"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_JA;
		}
		else if (language.equals("ko"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_KO;
		}
		else if (language.equals("zh"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_ZH;
		}
		else if (language.equals("ru"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_RU;
		}
		else if (language.equals("ar"))
		{
			currentLanguage = LocalizedStringLanguageEnum.LSLE_AR;
		}
		else //English
		{
			// Covers "en" as well as any other unmatched code, such as "nl".
			currentLanguage = LocalizedStringLanguageEnum.LSLE_EN;
		}
	}
	
	
	/**
	 * Returns localized string
	 * 
	 * @param stringID
	 * @return string
	 */
	public String localString(LocalizedStringEnum stringID) {
		// Passes a null variant. For LSE_Connect_Social, concatenation then turns that null into
		// the literal text "null" before the suffix.
		return localString(stringID, null);
	}

	/**
	 * Returns localized string
	 *
	 * @param stringID
	 * @return string
	 */
	public String localString(LocalizedStringEnum stringID, String variant) {
		// Stays null only if no case below matches the ID. Each constant of LocalizedStringEnum
		// has a case, so this happens only for IDs added later.
		String localString = null;
				
		// A null stringID makes this enum switch throw NullPointerException.
		switch (stringID) 
		{
		case LSE_Timeout:
			// Italian and German have no case for this ID, so both get "Timeout" from the default
			// branch.
			switch (currentLanguage) 
			{
			case LSLE_EN:
				localString = "Timeout";
				break;
			case LSLE_PT:
				localString = "Tempo limite";
				break;
			case LSLE_FR:
				localString = "Délai de connexion dépassé";
				break;
			case LSLE_ES:
				localString = "Tiempo de espera";
				break;
			case LSLE_JA:
				localString = "タイムアウト";
				break;
			case LSLE_KO:
				localString = "시간 제한";
				break;
			case LSLE_ZH:
				localString = "超时";
				break;
			case LSLE_RU:
				localString = "тайм-аут";
				break;
			case LSLE_AR:
				localString = "نفذ الوقت";
				break;
			default:
				localString = "Timeout";
				break;
			}
		break;
			
		case LSE_Close:
			switch (currentLanguage) 
			{
			case LSLE_EN:
				localString = "Close";
				break;
			case LSLE_PT:
				localString = "Terminar";
				break;
			case LSLE_FR:
				localString = "Finir";
				break;
			case LSLE_ES:
				localString = "Concluir";
				break;
			case LSLE_JA:
				localString = "竣工";
				break;
			case LSLE_KO:
				localString = "끝내다";
				break;
			case LSLE_ZH:
				localString = "完毕";
				break;
			case LSLE_RU:
				localString = "Конец";
				break;
			case LSLE_AR:
				localString = "قريب";
				break;
			case LSLE_IT:
				localString = "Finire";
				break;
			case LSLE_DE:
				localString = "Fertig";
				break;
			default:
				localString = "Close";
				break;
			}
			break;
			
		case LSE_Yes:
			switch (currentLanguage) 
			{
			case LSLE_EN:
				localString = "Yes";
				break;
			case LSLE_PT:
				localString = "Sim";
				break;
			case LSLE_FR:
				localString = "Oui";
				break;
			case LSLE_ES:
				localString = "Sí";
				break;
			case LSLE_JA:
				localString = "はい";
				break;
			case LSLE_KO:
				localString = "네";
				break;
			case LSLE_ZH:
				localString = "对";
				break;
			case LSLE_RU:
				localString = "Да";
				break;
			case LSLE_AR:
				localString = "نعم فعلا";
				break;
			case LSLE_IT:
				localString = "Sì";
				break;
			case LSLE_DE:
				localString = "Ja";
				break;
			default:
				localString = "Yes";
				break;
			}
		break;
			
		case LSE_No:
			// Italian has no case for this ID, so it gets "No" from the default branch.
			switch (currentLanguage) 
			{
			case LSLE_EN:
				localString = "No";
				break;
			case LSLE_PT:
				localString = "Não";
				break;
			case LSLE_FR:
				localString = "Non";
				break;
			case LSLE_ES:
				localString = "No";
				break;
			case LSLE_JA:
				localString = "ノー";
				break;
			case LSLE_KO:
				localString = "아니";
				break;
			case LSLE_ZH:
				localString = "否";
				break;
			case LSLE_RU:
				localString = "Нет";
				break;
			case LSLE_AR:
				localString = "لا";
				break;
			case LSLE_DE:
				localString = "Nein";
				break;
			default:
				localString = "No";
				break;
			}
		break;
		case LSE_Network_Error:
			// Only the English and Arabic texts mention the slow network. The other languages
			// carry a shorter cancel-and-retry message.
			switch (currentLanguage)
			{
				case LSLE_EN:
					localString = "Loading of the multiplayer session took too long due to poor network. Please try again later.";
					break;
				case LSLE_PT:
					localString = "Carregando cancellar. Por favor tente de novo mais tarde";
					break;
				case LSLE_FR:
					localString = "Chargement annulé. Veuillez réessayer plus tard";
					break;
				case LSLE_ES:
					localString = "Cargando cancelado. Por favor, inténtelo de nuevo más tarde";
					break;
				case LSLE_JA:
					localString = "読み込み中キャンセル. しばらくしてからもう一度お試しください";
					break;
				case LSLE_KO:
					localString = "로드 취소. 나중에 다시 시도 해주십시오";
					break;
				case LSLE_ZH:
					localString = "装载取消. 请稍后再试";
					break;
				case LSLE_RU:
					localString = "Загрузка o\u0442\u043c\u0435\u043d\u0438\u0442\u044c. Пожалуйста, повторите попытку позже";
					break;
				case LSLE_AR:
					localString = "استغرق التحميل وقتا طويلا بسبب سوء شبكة. الرجاء معاودة المحاولة في وقت لاحق.";
					break;
				case LSLE_IT:
					localString = "Caricamento annullata. Per favore riprova più tardi";
					break;
				case LSLE_DE:
					localString = "Laden abgebrochen. Bitte versuchen Sie es später noch einmal";
					break;
				default:
					localString = "Loading of the multiplayer session took too long due to poor network. Please try again later.";
					break;
			}
			break;
		// This is the only ID that uses variant. Each language puts the variant in front of " - "
		// and its own suffix, so a variant of "Facebook" in English gives "Facebook - Connect to
		// play your friends".
		case LSE_Connect_Social:
			switch (currentLanguage)
			{
				case LSLE_EN:
					localString = variant + " - Connect to play your friends";
					break;
				case LSLE_PT:
					localString = variant + " - Conectar, jogar com seus amigos";
					break;
				case LSLE_FR:
					localString = variant + " - Connecter pour jouer avec vos amis";
					break;
				case LSLE_ES:
					localString = variant + " - Conecte y jugar con tus amigos";
					break;
				case LSLE_JA:
					localString = variant + " - 接続して、お友達と遊びます";
					break;
				case LSLE_KO:
					localString = variant + " - 연결하고 친구와 함께 플레이";
					break;
				case LSLE_ZH:
					localString = variant + " - 连接并与你的朋友一起玩";
					break;
				case LSLE_RU:
					localString = variant + " - Подключите и играть со своими друзьями";
					break;
				case LSLE_AR:
					localString = variant + " - \u0631\u0628\u0637 للعب أصدقائك";
					break;
				case LSLE_IT:
					localString = variant + " - Connetti i giocare con i tuoi amici";
					break;
				case LSLE_DE:
					localString = variant + " - Verbinden, um mit Ihren Freunden zu spielen";
					break;
				default:
					localString = variant + " - Connect to play your friends";
					break;

			}
			break;
		// No constant reaches this branch today, so localString returns null here.
		default:
			break;
		}		
		
		return localString;		
	}
}
