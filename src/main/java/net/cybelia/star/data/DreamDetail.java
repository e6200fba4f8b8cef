package net.cybelia.star.data;

/**
 * Gson target of a Juhe reply that JuheUtils parses; no screen reads its fields.
 */
public class DreamDetail {
}
