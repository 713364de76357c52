package fr.alvatix.aviation;

import java.util.Calendar;
import java.util.TimeZone;


/**
 * Espace extrait d'un SUPAIP : références, période et limites verticales, exportés vers une zone d'espace aérien
 */
public final class SupAipExporter {

    // préfixe du type d'espace A, TR etc.
    public String prefix;

    // code ou références de l'espace
    public String areaCode;

    public long startTime;

    public long endTime;

    // altitude base et max en chaine de caractères
    public String ceilingText;

    public String floorText;

    // conteneur d'export
    public AirspaceZone exportData;

    // conversion d'un texte contenant l'unité d'altitude, FL, ASFC ou AMSL
    public static String parseAltitudeUnit(String altString) {

        // The "FL" prefix is tested before the suffixes, and the tests are case-sensitive. Any
        // other text, a bare number included, gives SFC.
        if (altString.startsWith("FL"))
            return "FL";
        else if (altString.endsWith("AMSL"))
            return "ft AMSL";
        else if (altString.endsWith("ASFC"))
            return "ft ASFC";
        // SFC si non reconnu
        return "SFC";
    }

    // convertion d'un texte altitude en valeur entière avec suppression du FT ASFC / AMSL si besoin
    public static int parseAltitudeValue(String altString) {

        // Only the exact upper-case "FT AMSL" or "FT ASFC" is stripped. For example, "FL065" gives
        // 65 and "3500FT AMSL" gives 3500.
        try {
            if (altString.startsWith("FL"))
                return Integer.parseInt(altString.replace("FL", ""));
            else if (altString.endsWith("AMSL"))
                return Integer.parseInt(altString.replace("FT AMSL", ""));
            else if (altString.endsWith("ASFC"))
                return Integer.parseInt(altString.replace("FT ASFC", ""));
        } catch (Exception ex) {
            ex.printStackTrace();;
        }

        // Returns 0 for unrecognised text, or when what is left after stripping does not parse,
        // such as "3500 FT AMSL" leaving "3500 ".
        return 0;
    }

    // horodatage pour l'exploitation de la donnée
    public static long getDateToMillis() {

        // fin de la journée UTC de la date courante
        long utcDayInMillis = utcDayBoundMillis(true);

        // date stockée en préférence et vérification pour voir si elle n'est pas antérieure à la fin de la journée courante
        // auquel cas elle est ramenée à la fin de la journée courante
        return Math.max(AppSettings.getInstance().prefs.getLong("SUPAIP_DATE_TO", utcDayBoundMillis(true)), utcDayInMillis);
    }

    // idem date de début
    public static long getDateFromMillis() {

        // début de la journée UTC de la date courante
        long utcDayInMillis = utcDayBoundMillis(false);

        // date stockée en préférence et vérification pour voir si elle n'est pas antérieure au début de la journée courante
        // auquel cas elle est ramenée au début de la journée courante
        return Math.max(AppSettings.getInstance().prefs.getLong("SUPAIP_DATE_FROM", utcDayBoundMillis(false)), utcDayInMillis);
    }

    // sauvegarde les limites de date UTC, en début ou en fin de la journée indiquée (toEnd true/false)
    public static long saveDateMillis(final int year, final int month, final int day, final boolean toEnd) {

        // set en UTC pour la date donnée
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The month is zero-based, as in java.util.Calendar (January = 0). The time fields left by
        // getInstance are overwritten just below.
        calendar.set(year, month, day);
        // toEnd = true, fin de journée à 23:59:59.000, sinon début de journée à 00:00:00.000
        calendar.set(Calendar.HOUR_OF_DAY, toEnd ? 23 : 0);
        calendar.set(Calendar.MINUTE, toEnd ? 59 : 0);
        calendar.set(Calendar.SECOND, toEnd ? 59 : 0);
        // Milliseconds are cleared explicitly. The end bound is 23:59:59.000, so the last 999 ms
        // of the day fall outside it.
        calendar.set(Calendar.MILLISECOND, 0);

        // enregistrement en fonction si de l'on est sur la date de début ou de fin
        AppSettings.getInstance().prefsEditor.putLong("SUPAIP_DATE_" + (toEnd? "TO" : "FROM"), calendar.getTimeInMillis());
        // commit writes synchronously, so the value is persisted before this method returns.
        AppSettings.getInstance().prefsEditor.commit();

        return calendar.getTimeInMillis();
    }

    // limites de la journée courante en UTC
    public static long utcDayBoundMillis(boolean toEnd) {

        // Today is taken as the UTC date, which can differ from the local date near midnight.
        // These bounds are the floor for the stored SUPAIP dates: a saved date before today's
        // bound is replaced by the bound.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // idem en début ou en fin de journée
        calendar.set(Calendar.HOUR_OF_DAY, toEnd ? 23 : 0);
        calendar.set(Calendar.MINUTE, toEnd ? 59 : 0);
        calendar.set(Calendar.SECOND, toEnd ? 59 : 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }



    // référence complète du SUPAIP
    public final String getReference() {

        return StringFormat.concat(areaCode, "/", prefix);
    }

    // export du SUPAIP
    public final void fillExport(final AirspaceZone exportData) {

        // floorText and ceilingText must be set before this call, since a null throws on
        // startsWith. The container is kept and its fields are overwritten.
        this.exportData = exportData;

        // type
        this.exportData.name = "SUPAIP";
        // référence
        this.exportData.subName = getReference();
        // PAS CODE ADC
        this.exportData.adCode = "";
        // UNITE
        this.exportData.unitSymbol = ".";
        // PREFIXE VIDE
        this.exportData.prefix = "";
        // ALTITUDES DE L'ESPACE
        this.exportData.lowerUnit = parseAltitudeUnit(this.floorText);
        // An unrecognised floor gives SFC with value 0, and the AGL values are always forced to 0.
        this.exportData.lowerValue = parseAltitudeValue(this.floorText);
        this.exportData.lowerAglValue = 0;
        this.exportData.upperUnit = parseAltitudeUnit(this.ceilingText);
        this.exportData.upperValue = parseAltitudeValue(this.ceilingText);
        this.exportData.upperAglValue = 0;
        // REMARQUE VIDE
        this.exportData.label = "";
        // PAS DE FREQUENCE
        this.exportData.frequencyFilter = "";
        // NOTE + référence SUPAIP
        this.exportData.details = "Espace extrait d'un SUP AIP par Volmap, se référer au SUPAIP " + getReference();
        // PAS D'INDICATEUR RTBA
        this.exportData.rtbaFlag = "";
    }
}
