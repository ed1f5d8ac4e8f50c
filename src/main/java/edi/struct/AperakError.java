package edi.struct;

/** One error reported back to the sender of a message in an APERAK response. */
public class AperakError {
    public String code;
    public String text;
}
