// Stand-in for the Bukkit API: a position with yaw and pitch in a world.
package org.bukkit;

import java.util.Objects;

import org.bukkit.util.Vector;

public class Location implements Cloneable {
	private final World world;
	private double x, y, z;
	/**
	 * World, yaw and pitch are fixed after construction, while Bukkit's Location has setters for
	 * them.
	 */
	private final float yaw, pitch;

	public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() { return world; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public float getYaw() { return yaw; }
	public float getPitch() { return pitch; }

	public Vector getDirection() {
		double yawRadians = Math.toRadians(yaw), pitchRadians = Math.toRadians(pitch);
		return new Vector(-Math.sin(yawRadians) * Math.cos(pitchRadians), -Math.sin(pitchRadians), Math.cos(yawRadians) * Math.cos(pitchRadians));
	}

	public Location add(Vector vector) {
		x += vector.getX();
		y += vector.getY();
		z += vector.getZ();
		return this;
	}

	public Location subtract(Vector vector) {
		x -= vector.getX();
		y -= vector.getY();
		z -= vector.getZ();
		return this;
	}

	public double distanceSquared(Location other) {
		if (world != other.world) throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
		return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
	}

	public double distance(Location other) { return Math.sqrt(distanceSquared(other)); }

	@Override
	public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location)) return false;
		Location other = (Location) o;
		// Worlds are compared by identity, so a second World object with the same name never
		// matches. Bukkit falls back to World.equals.
		return world == other.world && x == other.x && y == other.y && z == other.z && yaw == other.yaw && pitch == other.pitch;
	}

	@Override
	public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }
}
