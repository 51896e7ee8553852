/**
 * Accumulates the amounts of entries that share one category object, keeping positive and negative
 * sums apart, and the constructor starts it with the first entry. `addIfSameCategory` adds an
 * entry only when its category is the identical object and reports whether it did. `getTotal`
 * recomputes `amount` as the positive plus the negative sum and stores it, so `getAmount` and
 * `isAfter` see 0.0 until `getTotal` has run. `isAfter` compares by category then amount for sort
 * code 8, and by amount then category for code 9. Any other code yields false.
 */
final class Tally {

    private ContactRecord category;
    private double amount;
    private double positiveTotal;
    private double negativeTotal;

    final ContactRecord getCategory() {
        return this.category;
    }

    final double getAmount() {
        return this.amount;
    }

    final double getTotal() {
        this.amount = this.positiveTotal + this.negativeTotal;
        return this.amount;
    }

    final String getCategoryName() {
        if (this.category == null) {
            return ".....";
        }
        return this.category.getDottedName();
    }

    Tally(Entry entry, ContactRecord category) {
        this.category = category;
        this.accumulate(entry.getAmount());
    }

    final boolean addIfSameCategory(Entry entry, ContactRecord category) {
        if (this.category == category) {
            this.accumulate(entry.getAmount());
            return true;
        }
        return false;
    }

    private void accumulate(double amount) {
        if (amount > 0.0) {
            this.positiveTotal += amount;
        } else {
            this.negativeTotal += amount;
        }
    }

    final boolean isAfter(Tally other, byte sortOrder) {
        int comparison = 0;
        switch (sortOrder) {
            case 8:
                comparison = (comparison = UiFactory.compareRecords(this.category, other.category)) == 0 ? UiFactory.compareAmounts(this.amount, other.amount) : comparison;
                break;
            case 9:
                comparison = (comparison = UiFactory.compareAmounts(this.amount, other.amount)) == 0 ? UiFactory.compareRecords(this.category, other.category) : comparison;
        }
        return comparison > 0;
    }
}
