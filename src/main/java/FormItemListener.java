/*
 * Reacts to item changes on a PeriodForm: only when the changed item is that form's period choice
 * does it call setPeriod with the form, the choice and both date fields.
 */
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final class FormItemListener implements ItemStateListener
{
    private final PeriodForm owner;

    FormItemListener(final PeriodForm owner)
    {
        this.owner = owner;
    }

    public final void itemStateChanged(final Item item1)
    {
        if (item1.equals(PeriodForm.getPeriodChoice(this.owner)))
        {
            PeriodForm.setPeriod(PeriodForm.getForm(this.owner), PeriodForm.getPeriodChoice(this.owner),
                    PeriodForm.getFromField(this.owner), PeriodForm.getToField(this.owner));
        }
    }
}
