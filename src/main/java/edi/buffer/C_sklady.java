/*
 * Warehouse row with its str, loaded by Ediadresa through skladxx.
 */
package edi.buffer;

import tangram.library.TngBuffer;

public class C_sklady extends TngBuffer {
    public String xx;
    public String str;
}
