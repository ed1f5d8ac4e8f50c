package edi.buffer;

import tangram.library.TngBuffer;

public class C_typdph extends TngBuffer {
}
