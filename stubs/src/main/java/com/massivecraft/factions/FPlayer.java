// Stand-in for Factions: a player's faction id, "0" (no faction) until set.
package com.massivecraft.factions;

public class FPlayer {
	private String factionId = "0";

	public String getFactionId() { return factionId; }
	public void setFactionId(String factionId) { this.factionId = factionId; }
}
