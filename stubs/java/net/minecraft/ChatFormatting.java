// Stand-in for Minecraft's ChatFormatting (the values OptiMix uses).
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, AQUA, GRAY, YELLOW, GOLD, BOLD
}
