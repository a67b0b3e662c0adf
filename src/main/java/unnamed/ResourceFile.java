package unnamed;

public final class ResourceFile
{
	public ResourceFile(String path) {}
	public final MissionEntry readEntry(int id) { return null; }
}
