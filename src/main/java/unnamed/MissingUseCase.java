/*
 * Records that a feature cannot run because a use case it needs is missing, holding the required
 * use case text and the feature that needs it. Both values are checked for null at construction,
 * so equality, hashing and the string form can read them freely.
 */
package unnamed;

/**
 * Signal that a required use case, which is necessary for the requested
 * feature, is currently missing.
 */
public final class MissingUseCase implements UseCaseFailure {
    public final String requiredUseCases;

    public final Feature featureRequiring;

    public MissingUseCase(String requiredUseCases, Feature featureRequiring) {
        // Calling getClass() throws NullPointerException on a null argument before any field is
        // set, so neither field is ever null.
        requiredUseCases.getClass();
        featureRequiring.getClass();
        this.requiredUseCases = requiredUseCases;
        this.featureRequiring = featureRequiring;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return  true;
        if (!(other instanceof MissingUseCase)) return false;
        MissingUseCase that = (MissingUseCase) other;
        if (!IntCompare.areEqual(this.requiredUseCases, that.requiredUseCases)) return false;
        if (!IntCompare.areEqual(this.featureRequiring, that.featureRequiring)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Multiplying the first hash by 31 before adding the second makes swapped or shifted
        // values less likely to collide.
        int result = requiredUseCases.hashCode() * 31;
        return featureRequiring.hashCode() + result;
    }

    @Override
    public String toString() {
        return "UseCaseMissing(" +
                "requiredUseCases=" + requiredUseCases +
                ", featureRequiring=" + featureRequiring +
                ")";
    }
}
