// Stand-in for the stages mod's diagnostics Kind: what sort of runtime event a log category records.
package net.zenmenex.historystages.api.diagnostics;

public enum Kind {
    LOCK
}
