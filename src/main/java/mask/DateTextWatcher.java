package mask;

/** Input mask for a date field: up to 8 digits shown as dd/mm/aaaa. */
public class DateTextWatcher extends MaskTextWatcher {

    public DateTextWatcher() {
        super("##/##/####");
    }
}
