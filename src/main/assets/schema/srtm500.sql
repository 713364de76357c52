-- Schema of srtm500.s3db (terrain heights), opened read-only from AppSettings.srtmDir.
-- srtm_main indexes the tiles: tab_nom names a tile table covering the given bounds
-- (decimal degrees) with cells of tab_cell degrees.
CREATE TABLE srtm_main (tab_nom TEXT NOT NULL, tab_min_lat REAL, tab_max_lat REAL, tab_min_lon REAL, tab_max_lon REAL,
    tab_cell REAL);
-- One table per tile, named as in srtm_main.tab_nom: 500 rows (id 1 = northernmost) of 500
-- columns (col1 = westernmost), heights in metres. Example for a tile named T_N45E005:
--   CREATE TABLE T_N45E005 (id INTEGER PRIMARY KEY, col1 INTEGER, col2 INTEGER, ..., col500 INTEGER);
