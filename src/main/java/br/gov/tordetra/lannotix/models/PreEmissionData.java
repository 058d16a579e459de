/*
 * Pairs a PreEmissaoCertificado with an error mnemonic string in one mutable holder. The
 * constructor accepts either one as null, and nothing here checks that one of them is set.
 */
package br.gov.tordetra.lannotix.models;

public class PreEmissionData {
    /**
     * The fields are package-private, so classes in this package can change them without going
     * through the setters.
     */
    String errorMnemonic;
    PreEmissaoCertificado preEmissaoCertificado;

    public PreEmissionData(PreEmissaoCertificado preEmissaoCertificado, String errorMnemonic) {
        this.preEmissaoCertificado = preEmissaoCertificado;
        this.errorMnemonic = errorMnemonic;
    }

    public String getErrorMnemonic() {
        return this.errorMnemonic;
    }

    public PreEmissaoCertificado getPreEmissaoCertificado() {
        return this.preEmissaoCertificado;
    }

    public void setErrorMnemonic(String errorMnemonic) {
        this.errorMnemonic = errorMnemonic;
    }

    public void setPreEmissaoCertificado(PreEmissaoCertificado preEmissaoCertificado) {
        this.preEmissaoCertificado = preEmissaoCertificado;
    }
}
