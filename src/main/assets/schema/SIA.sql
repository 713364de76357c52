-- Schema of SIA.s3db, the aeronautical database the app downloads from
-- AppSettings.dataBaseUrl + "sqlite/SQL/SIA.s3db" into its databases dir.
-- Only the tables and columns the code reads. Build a database with:
--   sqlite3 SIA.s3db < SIA.sql    then fill the tables.
-- Text columns of ULM are read without NULL checks: store '' rather than NULL.

-- FIN_DATE: end of validity, seconds since the epoch (the data is refused after it).
-- CYCLE: AIRAC cycle label, also the prefix of downloaded document files.
-- CYCLE_JUSTDL: 1 right after a download (the app shows the new cycle once and resets it).
CREATE TABLE CONFIG (FIN_DATE INTEGER NOT NULL, CYCLE TEXT NOT NULL, CYCLE_JUSTDL INTEGER NOT NULL DEFAULT 0);

-- Aerodromes. AdStatut: CAP, OFF, PRV, RST, ADM, MIL. Coordinates in decimal degrees.
CREATE TABLE AdS (Ad_pk INTEGER PRIMARY KEY, Ad_lk TEXT NOT NULL, AdNomComplet TEXT, AdRefAltFt INTEGER,
    ArpLat REAL, ArpLong REAL, AdStatut TEXT);

-- Runways. Revetement 'non revêtue' or 'gazon' counts as unpaved; lengths and widths in metres.
CREATE TABLE RwyS (Ad_pk INTEGER NOT NULL, Rwy TEXT, Revetement TEXT, Longueur INTEGER, Largeur INTEGER,
    OrientationGeo REAL, Principale INTEGER);

-- Radio services of an aerodrome (Ad_pk) or an airspace (Espace_pk) and their frequencies (MHz).
CREATE TABLE ServiceS (Service_pk INTEGER PRIMARY KEY, Ad_pk INTEGER, Espace_pk INTEGER, Service TEXT, IndicService TEXT);
CREATE TABLE FrequenceS (Service_pk INTEGER NOT NULL, Frequence REAL, Remarque TEXT, Suppletive TEXT);

-- Airspaces: one EspaceS row, its parts (Geometrie = "lat,lon;lat,lon;..."), their volumes.
-- PlafondRefUnite/PlancherRefUnite: 'ft AMSL', 'ft ASFC', 'FL', 'SFC', 'UNL'.
CREATE TABLE EspaceS (Espace_pk INTEGER PRIMARY KEY, TypeEspace TEXT, Nom TEXT, AdAssocie_pk INTEGER);
CREATE TABLE PartieS (Partie_pk INTEGER PRIMARY KEY, Espace_pk INTEGER NOT NULL, NomPartie TEXT, Geometrie TEXT);
CREATE TABLE VolumeS (Partie_pk INTEGER NOT NULL, Classe TEXT, PlafondRefUnite TEXT, Plafond INTEGER, Plafond2 INTEGER,
    PlancherRefUnite TEXT, Plancher INTEGER, Plancher2 INTEGER, HorTxt TEXT, Activite TEXT, Remarque TEXT, Rtba TEXT);

-- Fixes: NavType 'VFR' (Ident "AD-X", Territoire_lk "[L]F"), 'VOR', 'VOR-DME', 'VORTAC', 'NDB'.
CREATE TABLE NavFixS (NavFix_pk INTEGER PRIMARY KEY, NavFix_lk TEXT, NavType TEXT, Ident TEXT, Territoire_lk TEXT,
    Description TEXT, Situation TEXT, Latitude REAL, Longitude REAL);
CREATE TABLE RadioNavS (NavFix_pk INTEGER NOT NULL, Frequence REAL, NomPhraseo TEXT, Station TEXT);

-- ULM fields. position = "latitude, longitude"; obsolete = '' for the fields in use.
CREATE TABLE ULM (code_terrain TEXT NOT NULL DEFAULT '', toponyme TEXT NOT NULL DEFAULT '', type TEXT NOT NULL DEFAULT '',
    date_creation TEXT NOT NULL DEFAULT '', derniere_modification TEXT NOT NULL DEFAULT '', date_validation TEXT NOT NULL DEFAULT '',
    position TEXT NOT NULL DEFAULT '', latitude TEXT NOT NULL DEFAULT '', longitude TEXT NOT NULL DEFAULT '', altitude TEXT NOT NULL DEFAULT '',
    consignes TEXT NOT NULL DEFAULT '', nombre_de_pistes TEXT NOT NULL DEFAULT '',
    nature_premiere_piste TEXT NOT NULL DEFAULT '', axe_preferentiel_premiere_piste TEXT NOT NULL DEFAULT '',
    largeur_premiere_piste TEXT NOT NULL DEFAULT '', longueur_premiere_piste TEXT NOT NULL DEFAULT '', orientation_premiere_piste TEXT NOT NULL DEFAULT '',
    nature_deuxieme_piste TEXT NOT NULL DEFAULT '', axe_preferentiel_deuxieme_piste TEXT NOT NULL DEFAULT '',
    largeur_deuxieme_piste TEXT NOT NULL DEFAULT '', longueur_deuxieme_piste TEXT NOT NULL DEFAULT '', orientation_deuxieme_piste TEXT NOT NULL DEFAULT '',
    radio TEXT NOT NULL DEFAULT '', carburant TEXT NOT NULL DEFAULT '', facilites_en_clair TEXT NOT NULL DEFAULT '',
    email_de_contact TEXT NOT NULL DEFAULT '', telephone TEXT NOT NULL DEFAULT '', informations_complementaires TEXT NOT NULL DEFAULT '',
    obsolete TEXT NOT NULL DEFAULT '');

-- Helistations (joined to DOC_SIA on Nom = vaeroportlong for their chart code).
CREATE TABLE HelistationS (Nom TEXT, Statut TEXT, Ifr TEXT, Nuit TEXT, Latitude REAL, Longitude REAL, AltitudeFt INTEGER,
    DimFato TEXT, DimTlof TEXT, ClassePerf TEXT, HelRef TEXT, EnTerrasse TEXT, ZoneHabitee TEXT, Revetement TEXT, HorTxt TEXT,
    Sslia TEXT, Balisage TEXT, Exploitant TEXT, Remarque TEXT);

-- SIA documents: vaerosoussection = aerodrome code, vaeroproduit = product ('VAC', 'VAC HELISTATIONS',
-- 'AIP FRANCE', ...), vaeroportlong = long name, vaerourl = the file's full URL (http://...).
CREATE TABLE DOC_SIA (vaerosoussection TEXT, vaeroproduit TEXT, vaeroportlong TEXT, vaerourl TEXT);

-- Georeferenced charts (VAC and ground charts): bounds in decimal degrees, rotation in degrees.
CREATE TABLE GEO_VAC (carte_oaci TEXT, carte_type TEXT, carte_page TEXT, carte_min_lat REAL, carte_max_lat REAL,
    carte_min_lon REAL, carte_max_lon REAL);
CREATE TABLE GEO_VAC_GND (carte_oaci TEXT, carte_type TEXT, carte_page TEXT, carte_ordre TEXT, carte_min_lat REAL,
    carte_max_lat REAL, carte_min_lon REAL, carte_max_lon REAL, carte_rotation REAL);
