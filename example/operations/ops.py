import pandas as pd


def scale(df, column: str = "price", factor: float = 2.0):
    """
    name: Scale column
    description: Multiplies a column by a factor
    group: formulas
    label: Scale {column} by {factor}
    details: The values of {column} times {factor}
    column: Column
    factor: Factor
    """
    df[column] = df[column] * factor
    return df


def _round(x):
    return round(x)
