package edi.buffer;

/** Received order row, with the columns of an issued order row. */
public class Obpr extends Obvr {
}
