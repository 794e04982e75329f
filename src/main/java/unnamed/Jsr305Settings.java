/*
 * Immutable value holding a global and a migration report level plus a map of per-annotation
 * levels, which the constructor always sets to ReflectionSource.INSTANCE. allIgnored is computed
 * once from the two levels; equals, hashCode and toString use the levels and the map but never
 * read that flag.
 */
package unnamed;

import java.util.Map;

public final class Jsr305Settings {
    public final ReportLevel globalLevel;
    public final ReportLevel migrationLevel;
    public final Map userDefinedLevels;
    public final boolean allIgnored;

    public Jsr305Settings(ReportLevel globalLevel, ReportLevel reportLevel) {
        this.globalLevel = globalLevel;
        this.migrationLevel = reportLevel;
        this.userDefinedLevels = ReflectionSource.INSTANCE;
        // True only when both levels are IGNORE; IGNORE with a null migration level gives false.
        this.allIgnored = globalLevel == ReportLevel.IGNORE && reportLevel == ReportLevel.IGNORE;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Jsr305Settings) {
                Jsr305Settings jSR305Settings = (Jsr305Settings) other;
                if (!(this.globalLevel == jSR305Settings.globalLevel && this.migrationLevel == jSR305Settings.migrationLevel && this.userDefinedLevels.equals(jSR305Settings.userDefinedLevels))) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int hashCode = this.globalLevel.hashCode();
        int i = hashCode * 31;
        ReportLevel reportLevel = this.migrationLevel;
        // A null migrationLevel contributes 0, while a null globalLevel would throw here; the
        // parts combine as (global * 31 + migration) * 31 + map.
        return ((i + (reportLevel == null ? 0 : reportLevel.hashCode())) * 31) + this.userDefinedLevels.hashCode();
    }

    public String toString() {
        return "Jsr305Settings(globalLevel=" + this.globalLevel + ", migrationLevel=" + this.migrationLevel + ", userDefinedLevelForSpecificAnnotation=" + this.userDefinedLevels + ')';
    }
}
