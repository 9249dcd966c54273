package no.dravivio.bs.esc.v2;

import java.io.Serializable;

import no.dravivio.common.val.AxxInteger;

/**
 * A table cell shown as its text, carrying the value behind it.
 */
public class NastyHack implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String text;
  private AxxInteger value;

  public NastyHack(String text, AxxInteger value)
  {
    this.text = text;
    this.value = value;
  }

  public String toString()
  {
    return text;
  }
}
