package edi.struct;

/** A goods category code: 'L' logistická zľava, 'O' obal. */
public class Kategoria {
    private final String kategoria;

    public Kategoria(String kategoria) {
        this.kategoria = kategoria;
    }

    public String getKategoria() {
        return kategoria;
    }

    public boolean isZlava() {
        return "L".equals(kategoria);
    }

    public boolean isObal() {
        return "O".equals(kategoria);
    }
}
