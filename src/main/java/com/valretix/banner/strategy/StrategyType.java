package com.valretix.banner.strategy;

/**
 * The "strategy" of a placement in the mediation config: Prior placements show before Normal ones.
 */
public enum StrategyType {
    /**
     * Declaration order sets show order; the names must match the config's "strategy" exactly.
     */
    Prior,
    Normal
}
