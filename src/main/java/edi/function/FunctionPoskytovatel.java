package edi.function;

/** Export folder and file name prefix of one message type at the EDI provider. */
public class FunctionPoskytovatel {
    public String adr;
    public String prefix;
}
