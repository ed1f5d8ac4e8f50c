/*
 * EDI mapping row whose nastavenia text Edifirmy.loadItems resolves into nastaveniaItem.
 */
package edi.buffer;

import tangram.library.TngBuffer;

public class Edimapovanie extends TngBuffer {
    public String xx;
    public String nazov;
    public String nastavenia;
    public EdimapovanieSettings nastaveniaItem = new EdimapovanieSettings();
}
