package api;

/**
 * Three plan tiers, each holding a fixed ten-digit code string.
 */
public enum PlanTier {
    First("1501010200"),
    Second("1501010300"),
    Third("1501010400");
    
    public final String code;

    PlanTier(String code) {
        this.code = code;
    }
}
