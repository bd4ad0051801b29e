/*
 * Compile-time stand-in for the JDK's long removed com.sun.image.codec.jpeg.JPEGDecodeParam.
 * metadata-extractor 2.4.0-beta-1 names it in an overload of JpegMetadataReader.readMetadata,
 * so javac needs the type to pick readMetadata(File). It is read by javac only and never built
 * into the program: at run time readMetadata(File) does not touch it.
 */
package com.sun.image.codec.jpeg;

public interface JPEGDecodeParam {
}
