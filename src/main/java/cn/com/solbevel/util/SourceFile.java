/*
 * Models a source file of a given FileKind, holding its length, last-modified time, an encoding,
 * and an optional FilePath that replaces the base class's name and path. Constructors taking only
 * a File read length and time from it, while others take them as arguments. The static factories
 * wrap these constructors. openXmlReader opens the base class stream as XML, falling back to the
 * stored encoding.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.FileKind;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;
import org.apache.commons.io.input.XmlStreamReader;

public class SourceFile extends SourceFileBase
{
	private final long length;
	private final long lastModified;
	FilePath filePath;

	private String encoding = null;
	private String pathString;

	public SourceFile(File file, FileKind kind)
	{
		super(file, kind,false);
		// File.length() and lastModified() return 0 for a missing file, so such a file gets zeros
		// rather than an error.
		length = file.length();
		lastModified = file.lastModified();
	}
  
	protected SourceFile(File file, FileKind kind, boolean preBuilt)
	{
	    super(file, kind, preBuilt);
	    length = file.length();
	    lastModified = file.lastModified();
	  }

	  protected SourceFile(File file, FileKind kind, String pathString, boolean preBuilt)
	  {
	    super(file, kind, preBuilt);
	    length = file.length();
	    lastModified = file.lastModified();
	    this.pathString = pathString;
	    // Building a FilePath here makes getName and getFilePath use it instead of the base class
	    // values.
	    this.filePath = new FilePath(this.pathString);
	  }
	  

  public SourceFile(String filename, long length, long lastModified, FileKind fKind)
  {
    // Marks the file prebuilt and keeps the given length and time instead of reading them from
    // disk.
    super(new File(filename), fKind, true);
    this.length = length;
    this.lastModified = lastModified;
  }
  
  @Override
  public String getName()
  {
    // filePath is set only by the path-string and FilePath constructors; otherwise the base name is used.
    return filePath != null ? filePath.getLastComponent() : super.getName();
  }
  
  @Override
  public FilePath getFilePath()
  {
    return filePath != null ? filePath : super.getFilePath();
  }
  
  public SourceFile(FilePath fp, File file, FileKind fKind, long length, long lastModified)
  {
    super(fp, file, fKind);
    this.filePath = fp;
    this.length = length;
    this.lastModified = lastModified;
  }

	public SourceFile(
            FilePath fp,
			FileKind fKind)
	{
        // Passes a null File and zeros for length and time, so only the FilePath identifies the
        // file.
        this(fp, null, fKind, 0, 0);
	}


  public long getLength()
  {
    return length;
  }

  public long getLastModified()
  {
    return lastModified;
  }

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public static SourceFile fromPath(String path, FileKind fKind)
	{
	    return fromFile(toFile(path), fKind, false);
	}
  
	public static SourceFile fromFile(File file, FileKind fKind)
	{
		return fromFile(file, fKind, false);
	}

  public static SourceFile fromFileWithEncoding(File file, String filePath, FileKind fKind)
  {
	  return fromFileWithEncoding(file, fKind, filePath, false);
  }
	  
  public static SourceFile fromFile(File file, FileKind fKind, boolean preBuilt)
  {
    return new SourceFile(file, fKind, preBuilt);
  }

  
  public static SourceFile fromFileWithEncoding(File file, FileKind fKind, String filePath, boolean preBuilt)
	  {
	    return new SourceFile(file, fKind, filePath, preBuilt);
	  }
	  
  // length and lastModified are not used; they are read from the file
  public static SourceFile fromPath(String path, long length, long lastModified, FileKind fKind)
  {
    return fromFile(toFile(path), fKind, true);
  }

  public static File toFile(String path)
  {
    return new File(path);
  }
  
  public XmlStreamReader openXmlReader() {
    // Uses the encoding from setEncoding as the fallback, which is null if it was never set.
    return openXmlReader(encoding);
  }

  @SneakyThrows
  public XmlStreamReader openXmlReader(String defaultEncoding) {
    XmlStreamReader xmlStreamReader = null;
    InputStream inputStream = null;
    try {
      inputStream = openStream();
      xmlStreamReader = new XmlStreamReader(inputStream, true, defaultEncoding);
      return xmlStreamReader;
    } 
    catch (IOException e)
    {
      // On failure, closes whatever was opened before rethrowing, since the caller never receives
      // it; on success the caller owns the reader and must close it.
      if (xmlStreamReader != null)
        xmlStreamReader.close();
      if (inputStream != null)
          inputStream.close();
      throw e;
    }
  }}
