-- The program's own tables (EDI settings, parameters and messages).
CREATE TABLE IF NOT EXISTS EDIADRESA (xx VARCHAR(20) PRIMARY KEY, pobocka VARCHAR(20), eanbuyer VARCHAR(20), dfp VARCHAR(20),
    skdok VARCHAR(20), skladxx VARCHAR(20));
CREATE TABLE IF NOT EXISTS EDIDFV (xx VARCHAR(20) PRIMARY KEY, nazov VARCHAR(100));
CREATE TABLE IF NOT EXISTS EDIFIRMY (xx VARCHAR(20) PRIMARY KEY, firma VARCHAR(20), pobocka VARCHAR(20), email VARCHAR(200),
    kodovanie VARCHAR(20), mapovanie VARCHAR(20), poskytovatel VARCHAR(20), fapuctkod VARCHAR(20), eanmsgrcv VARCHAR(20),
    eanfirma VARCHAR(20), eanpobocka VARCHAR(20), eaninvplace VARCHAR(20), eandodav VARCHAR(20), exptovean VARCHAR(1),
    export_type VARCHAR(1), exp_desadv VARCHAR(10));
CREATE TABLE IF NOT EXISTS EDIMAPOVANIE (xx VARCHAR(20) PRIMARY KEY, nazov VARCHAR(100), nastavenia VARCHAR(4000));
CREATE TABLE IF NOT EXISTS EDIMERJED (xx VARCHAR(20) PRIMARY KEY, edixx VARCHAR(10));
CREATE TABLE IF NOT EXISTS EDIPARAMS (sekcia VARCHAR(50) PRIMARY KEY, nastavenia VARCHAR(4000));
CREATE TABLE IF NOT EXISTS EDIPOSKYTOVATEL (xx VARCHAR(20) PRIMARY KEY, nazov VARCHAR(100),
    exp_desadvadr VARCHAR(250), exp_desadvprefix VARCHAR(20), exp_aperakadr VARCHAR(250), exp_aperakprefix VARCHAR(20),
    exp_comdisadr VARCHAR(250), exp_comdisprefix VARCHAR(20), exp_invoicadr VARCHAR(250), exp_invoicprefix VARCHAR(20),
    exp_ordersadr VARCHAR(250), exp_ordersprefix VARCHAR(20), exp_recadvadr VARCHAR(250), exp_recadvprefix VARCHAR(20),
    exp_retannadr VARCHAR(250), exp_retannprefix VARCHAR(20), exp_remadvadr VARCHAR(250), exp_remadvprefix VARCHAR(20));
CREATE TABLE IF NOT EXISTS EDISPRAVYIN (xx VARCHAR(20) PRIMARY KEY, typ VARCHAR(10), format VARCHAR(10), subor VARCHAR(250), datum DATE,
    stav VARCHAR(1), vysledok VARCHAR(4000), obsah CLOB, firma VARCHAR(20), pobocka VARCHAR(20));
CREATE TABLE IF NOT EXISTS EDISPRAVYOUT (xx VARCHAR(20) PRIMARY KEY, typ VARCHAR(10), format VARCHAR(10), subor VARCHAR(250), datum DATE,
    stav VARCHAR(1), vysledok VARCHAR(4000), obsah CLOB, firma VARCHAR(20), pobocka VARCHAR(20), eansender VARCHAR(20),
    eanreceiver VARCHAR(20), ref VARCHAR(250), kodovanie VARCHAR(20));
