package org.bukkit.command;

/** Stand-in for the Bukkit API: a command that the server dispatches. */
public abstract class Command {
}
