package mask;

/** Input mask for a CPF field: up to 11 digits shown as 000.000.000-00. */
public class CpfTextWatcher extends MaskTextWatcher {

    public CpfTextWatcher() {
        super("###.###.###-##");
    }
}
