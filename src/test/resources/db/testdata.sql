-- Data the tests share: our head office and EDI address, a partner with its EDI settings, goods.
INSERT INTO ADRESA (xx, register, nazov1, ulica, mesto, psc, ico, icdph, dic)
    VALUES ('0', 'OR SR Bratislava', 'Naša firma s.r.o.', 'Hlavná 1', 'Bratislava', '81101', '12345678', 'SK2020000000', '2020000000');
INSERT INTO C_SKLADY (xx, str) VALUES ('S1', 'STR1');
INSERT INTO C_SKDOK (xx, f_prijemmn) VALUES ('PRI', '1');
INSERT INTO C_DFP (xx, nazov, vdigits, sp_uhrady, str) VALUES ('DFP', 'Prijaté faktúry', 4, 'P', 'STR1');
INSERT INTO EDIADRESA (xx, pobocka, eanbuyer, dfp, skdok, skladxx) VALUES ('A0', '0', '8580000000001', 'DFP', 'PRI', 'S1');
INSERT INTO EDIPOSKYTOVATEL (xx, nazov) VALUES ('P1', 'Poskytovateľ');
INSERT INTO EDIMAPOVANIE (xx, nazov, nastavenia) VALUES ('M1', 'Mapovanie', '');
INSERT INTO FIRMY (firma, nazov1, ico) VALUES ('F1', 'Partner a.s.', '87654321');
INSERT INTO EDIFIRMY (xx, firma, kodovanie, mapovanie, poskytovatel, eanmsgrcv, eanfirma, eanpobocka, eandodav, exp_desadv)
    VALUES ('E1', 'F1', 'UTF-8', 'M1', 'P1', '8590000000009', '8590000000009', '8590000000016', '8580000000001', 'D01B');
INSERT INTO TOVARY (xx, kategoria, nazov, mj, part_no, sadzba_dph, balenie)
    VALUES ('T1', 'T', 'Tovar', 'ks', 'P-1', 20, 1), ('OB1', 'O', 'Paleta', 'ks', 'P-2', 20, 1), ('ZL1', 'L', 'Logistická zľava', 'ks', NULL, 20, 1);
INSERT INTO TOVBARCODE (kod, barcode, hlavny, balenie)
    VALUES ('T1', '8580000000100', '1', 1), ('OB1', '8580000000117', '1', 1), ('ZL1', '8580000000124', '1', 1);
INSERT INTO OBVH (xx, cdok, datum, d_termin, firma) VALUES ('OV1', 42, DATE '2024-05-02', DATE '2024-05-09', 'F1');
INSERT INTO OBVR (xx, xh, xn, kod, mn, cena) VALUES ('OV11', 'OV1', 1, 'T1', 10, 1.5), ('OV12', 'OV1', 2, 'OB1', 2, 10);
